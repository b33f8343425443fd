/*
 * Builds one introduction page by inflating its layout and showing one entry of the intro_texts
 * string array, chosen by the int argument "STT". The fragment must be created with that argument
 * set.
 */
package com.melnerix.ios11.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerix.ios11.R;

/**
 * One page of the introduction; the argument "STT" (0..2) picks its text.
 */
public class IntroductionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction, container, false);
        // An STT value outside the array's range throws when the array is indexed.
        String[] texts = getResources().getStringArray(R.array.intro_texts);
        ((TextView) view.findViewById(R.id.txt_intro)).setText(texts[getArguments().getInt("STT")]);
        return view;
    }
}
