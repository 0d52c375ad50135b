package com.dalritia.medad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start, not a test: runs the server replacement on a loopback port, launches the
 * activity that the manifest marks MAIN/LAUNCHER under Robolectric, lets its start-up tasks finish
 * and prints the screen it lands on. Run it with: mvn -q test -Dtest=Start
 */
public class Start extends AppScreens {
    @Test
    public void start() throws Exception {
        Activity screen = launch();
        while (screen.isFinishing()) {
            screen = next();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
