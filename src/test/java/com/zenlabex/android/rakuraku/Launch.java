package com.zenlabex.android.rakuraku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the phone. Starts Main as the launcher does, runs the main looper while
 * the app works, and prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        Main main = phone.launchMain();
        long end = System.currentTimeMillis() + 1000 * Long.getLong("launch.seconds", 3);
        phone.until(() -> System.currentTimeMillis() > end, 3600);
        StringBuilder screen = new StringBuilder("== " + main.getClass().getSimpleName() + "\n");
        Phone.texts(main.getWindow().getDecorView(), screen);
        System.out.println(screen.append(phone.screen()));
    }
}
