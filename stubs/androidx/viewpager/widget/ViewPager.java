// Compile-time placeholder only: overscroll-decor 1.1.1 has an overload that takes this androidx
// class, and javac wants to see it. The pom keeps it out of the compiled classes (-implicit:none).
package androidx.viewpager.widget;

public class ViewPager {
}
