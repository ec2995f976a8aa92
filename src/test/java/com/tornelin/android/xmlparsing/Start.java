/*
 * Helpers that MainActivityTest shares, plus a runner that drives the app from the regions
 * property. serve must run before a tap so that the app reads the right forecast.url. button finds
 * a region's view by its bt_ id name. tap clicks and then waits until the reply that the click's
 * thread posts to the main looper has run.
 */
package com.tornelin.android.xmlparsing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import forecast.ForecastService;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test (mvn test -Dtest=Start -Dregions="seoul busan"): opens MainActivity
 * under Robolectric with the forecast service replacement from stubs/, taps the region buttons
 * named in regions and prints which button is red and the text the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * These are the id suffixes of the buttons, in the order their labels appear on screen.
     */
    static final String[] REGIONS = {"junkuk", "seoul", "busan", "daegu", "kwangju",
            "junju", "daejun", "chungju", "gangwon", "jeju"};

    /** Starts the forecast service replacement on 127.0.0.1 and points the app at it. */
    static HttpServer serve(Path forecasts) throws Exception {
        HttpServer service = ForecastService.start(forecasts);
        System.setProperty("forecast.url", "http://127.0.0.1:" + service.getAddress().getPort());
        return service;
    }

    @Test
    public void run() throws Exception {
        // The path is relative to the working directory, so the run is expected to start at the
        // project root.
        HttpServer service = serve(Paths.get("stubs/forecasts.tsv"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The property is trimmed and split on runs of spaces, so "seoul  busan" gives two taps,
        // in that order.
        for (String region : System.getProperty("regions", "").trim().split(" +")) {
            tap(activity, region);
            for (String name : REGIONS) {
                Button button = button(activity, name);
                if (button.getCurrentTextColor() == Color.RED) System.out.println("[" + button.getText() + "] red");
            }
            System.out.println(activity.text.getText());
        }
        service.stop(0);
    }

    static Button button(MainActivity activity, String region) {
        // The id is looked up by name, so "seoul" becomes the id named bt_seoul. getIdentifier
        // gives 0 when no such id exists.
        int id = activity.getResources().getIdentifier("bt_" + region, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    /** Taps the button and lets the reply that mOnClick's thread posts to the main looper arrive. */
    static void tap(MainActivity activity, String region) throws InterruptedException {
        button(activity, region).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
