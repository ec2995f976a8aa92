/*
 * Tests MainActivity under Robolectric against a local copy of the forecast service. Each test
 * method gets its own activity. A tap can first write the given forecasts to a temporary file and
 * serve them through Start.serve. It then taps the region through Start.tap, checks that only the
 * tapped button is red, and returns the screen text. The server a test starts is stopped after the
 * test.
 */
package com.tornelin.android.xmlparsing;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    HttpServer service;

    @After
    public void stop() {
        if (service != null) service.stop(0);
    }

    /** Taps a region, with the given forecasts served if not null; checks that only its button is red. */
    String tap(String region, String forecasts) throws Exception {
        // Passing null keeps the server from the earlier call and leaves the forecast.url property
        // unchanged. The second tap in a test therefore reads the first tap's data.
        if (forecasts != null) {
            service = Start.serve(Files.writeString(Files.createTempFile("forecasts", ".tsv"), forecasts));
        }
        Start.tap(activity, region);
        for (String name : Start.REGIONS) {
            // The region name is the assertion message, so a failure says which button had the
            // wrong colour.
            assertEquals(name, name.equals(region) ? Color.RED : Color.BLACK,
                    Start.button(activity, name).getCurrentTextColor());
        }
        return activity.text.getText().toString();
    }

    @Test
    public void screenOpensWithTheTenRegionButtons() {
        String labels = "";
        for (String name : Start.REGIONS) labels += Start.button(activity, name).getText();
        // The ten labels are joined in REGIONS order, so this checks both the texts and their
        // order.
        assertEquals("전국서울부산대구광주전주대전청주강원제주", labels);
    }

    @Test
    public void regionTapShowsItsForecastsAndMarksItRed() throws Exception {
        // Seoul gets the two 109 lines, in file order, and busan gets the 159 line. The "&" checks
        // that the text survives the escaping the server does.
        String forecasts = "109\t202612160600\t맑음\n159\t202612160900\t흐림 & 비\n109\t202612161800\t눈\n";
        // A tmFc of 202612160600 is shown as 2026년 12월 16일 06시, so the minutes are dropped.
        assertEquals("파싱 시작...\n\n예보 시간 : 2026년 12월 16일 06시\n\n맑음\n\n예보 시간 : 2026년 12월 16일 18시\n\n눈\n\n",
                tap("seoul", forecasts));
        assertEquals("파싱 시작...\n\n예보 시간 : 2026년 12월 16일 09시\n\n흐림 & 비\n\n", tap("busan", null));
    }

    @Test
    public void shortForecastTimeAndNoServiceShowTheError() throws Exception {
        // The tmFc "20261216" has only 8 characters, so reading the hour at 8..10 fails. The error
        // text follows the "예보 시간 : " already written for that forecast, and the output ends
        // there.
        assertEquals("파싱 시작...\n\n예보 시간 : 2026년 12월 16일 06시\n\n맑음\n\n예보 시간 : 오류 : "
                + "java.lang.StringIndexOutOfBoundsException: begin 8, end 10, length 8",
                tap("seoul", "109\t202612160600\t맑음\n109\t20261216\t눈\n"));
        // After the stop, forecast.url still names a port that is no longer served. The next tap's
        // whole text is then just the connection error, without "파싱 시작...".
        service.stop(0);
        assertEquals("오류 : java.net.ConnectException: Connection refused", tap("seoul", null));
    }
}
