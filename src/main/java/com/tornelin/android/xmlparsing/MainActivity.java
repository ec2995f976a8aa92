/*
 * Shows a text forecast for a station chosen by button. A click highlights that button, stores its
 * station code in city, and starts a background thread that fetches and parses the XML reply
 * through getXmlData. The result is posted back to the UI thread. Only the reply to the latest
 * click is shown, which the requests counter tracks. getXmlData reads the shared city field, so it
 * relies on mOnClick having set it first.
 */
package com.tornelin.android.xmlparsing;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends AppCompatActivity {

    TextView text;
    EditText edit;
    Button bt_junkuk, bt_seoul, bt_busan, bt_daegu,
            bt_kwangju, bt_junju, bt_daejun,
            bt_chungju, bt_gangwon, bt_jeju;
    /**
     * Station code sent as stnId; stays null until a click matches one of the switch cases in
     * mOnClick.
     */
    String city;
    /**
     * Click counter; each click's thread captures its own number so that a reply to an older click
     * is dropped when a newer click has happened since.
     */
    int requests;
    String key =
            "YOUR_SERVICE_KEY";

    /**
     * Pieces of the last parsed tmFc value; they keep their values across requests until the next
     * tmFc is parsed.
     */
    String forecastYear;
    String forecastMonth;
    String forecastDay;
    String forecastHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every button must be bound here, because resetTextColor and mOnClick dereference all of
        // them.
        text = (TextView) findViewById(R.id.text);
        bt_junkuk = (Button) findViewById(R.id.bt_junkuk);
        bt_seoul = (Button) findViewById(R.id.bt_seoul);
        bt_busan = (Button) findViewById(R.id.bt_busan);
        bt_daegu = (Button) findViewById(R.id.bt_daegu);
        bt_kwangju = (Button) findViewById(R.id.bt_kwangju);
        bt_junju = (Button) findViewById(R.id.bt_junju);
        bt_daejun = (Button) findViewById(R.id.bt_daejun);
        bt_chungju = (Button) findViewById(R.id.bt_chungju);
        bt_gangwon = (Button) findViewById(R.id.bt_gangwon);
        bt_jeju = (Button) findViewById(R.id.bt_jeju);
    }

    /**
     * Sets all ten buttons to black so that after mOnClick only the clicked one is red.
     */
    public void resetTextColor() {
        bt_junkuk.setTextColor(Color.BLACK);
        bt_seoul.setTextColor(Color.BLACK);
        bt_busan.setTextColor(Color.BLACK);
        bt_daegu.setTextColor(Color.BLACK);
        bt_kwangju.setTextColor(Color.BLACK);
        bt_junju.setTextColor(Color.BLACK);
        bt_daejun.setTextColor(Color.BLACK);
        bt_chungju.setTextColor(Color.BLACK);
        bt_gangwon.setTextColor(Color.BLACK);
        bt_jeju.setTextColor(Color.BLACK);
    }

    public void mOnClick(View v) {
        resetTextColor();
        // A view id outside these cases leaves city at its previous value, and a request is still
        // started with it.
        switch (v.getId()) {
            case R.id.bt_junkuk: city = "108";
                bt_junkuk.setTextColor(Color.RED); break;
            case R.id.bt_seoul: city = "109";
                bt_seoul.setTextColor(Color.RED); break;
            case R.id.bt_busan: city = "159";
                bt_busan.setTextColor(Color.RED); break;
            case R.id.bt_daegu: city = "143";
                bt_daegu.setTextColor(Color.RED); break;
            case R.id.bt_kwangju: city = "156";
                bt_kwangju.setTextColor(Color.RED); break;
            case R.id.bt_junju: city = "146";
                bt_junju.setTextColor(Color.RED); break;
            case R.id.bt_daejun: city = "133";
                bt_daejun.setTextColor(Color.RED); break;
            case R.id.bt_chungju: city = "131";
                bt_chungju.setTextColor(Color.RED); break;
            case R.id.bt_gangwon: city = "105";
                bt_gangwon.setTextColor(Color.RED); break;
            case R.id.bt_jeju: city = "184";
                bt_jeju.setTextColor(Color.RED); break;
        }

        // For example, two quick clicks give request numbers 1 and 2; if reply 1 arrives after the
        // second click, 1 != 2 and it is discarded.
        final int request = ++requests;
        Thread t = new Thread(new Runnable(){
            public void run() {
                final String data = getXmlData();
                // The TextView is updated from the UI thread, since the worker thread may not
                // touch views.
                runOnUiThread(new Runnable(){
                    public void run() {
                        if (request == requests) text.setText(data);
                    }
                });
            }
        });
        t.start(); // 쓰레드 동작 시작
    }

    /**
     * Builds the forecast request for the current city and turns the XML reply into display text.
     * Any exception ends the parse, and the text gathered up to that point is returned with the
     * error.
     */
    String getXmlData() {
        StringBuffer buffer = new StringBuffer();
        String location = URLEncoder.encode(city);
        // The base address can be replaced through the forecast.url system property; the path,
        // station code and service key are appended to it.
        String queryUrl = System.getProperty("forecast.url", "http://newsky2.kma.go.kr") + "/service/VilageFrcstDspthDocInfoService/WidGeneralWeatherCondition?stnId=" + location + "&ServiceKey=" + key;

        // The stream is closed by try-with-resources even when parsing throws.
        try (InputStream is = new URL(queryUrl).openStream()) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new InputStreamReader(is, "UTF-8")); // inputstream 으로부터 xml 입력받기

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        buffer.append("파싱 시작...\n\n");
                        break;

                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        // Start tags named item add nothing here; the matching end tag adds a
                        // blank line that separates items.
                        if(tag.equals("item"));
                        else if(tag.equals("tmFc")) {
                            buffer.append("예보 시간 : ");
                            // Moves onto the text event inside tmFc so getText returns its
                            // content.
                            xpp.next();
                            String forecast = xpp.getText();
                            // tmFc is read as a digit string of at least 10 characters, e.g.
                            // "1234567890" gives year "1234", month "56", day "78", hour "90". A
                            // shorter value throws, which ends parsing with what was buffered so far
                            // and the error.
                            forecastYear = forecast.substring(0, 4);
                            forecastMonth = forecast.substring(4, 6);
                            forecastDay = forecast.substring(6, 8);
                            forecastHour = forecast.substring(8, 10);
                            buffer.append(forecastYear + "년 " + forecastMonth + "월 " + forecastDay + "일 " + forecastHour + "시");
                            buffer.append("\n\n");
                        }
                        else if(tag.equals("wfSv1")) {
                            // The wfSv1 text is appended as one line; if the element has no text
                            // event, getText may return null and that is appended.
                            xpp.next();
                            buffer.append(xpp.getText());
                            buffer.append("\n");
                        }
                        break;

                    // Text events reached by the loop itself fall outside the handled tags and are
                    // ignored.
                    case XmlPullParser.TEXT: break;

                    case XmlPullParser.END_TAG:
                        tag = xpp.getName();
                        if(tag.equals("item")) buffer.append("\n");
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) { buffer.append("오류 : " + e); }
        // Returns whatever was buffered, including any partial output and the error line.
        return buffer.toString();

    }
}
