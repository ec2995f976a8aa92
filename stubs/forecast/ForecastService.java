/*
 * A replacement of the weather forecast service that MainActivity asks: on the JDK's HTTP server,
 * it answers the app's one request with the forecasts that a data file holds for the stnId asked
 * (a line each: stnId, tmFc, wfSv1, tab-separated). It does not check the ServiceKey.
 */
package forecast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class ForecastService {

    /** Serves the forecasts in data on a free port of 127.0.0.1. */
    public static HttpServer start(Path data) throws IOException {
        List<String> forecasts = Files.readAllLines(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service/VilageFrcstDspthDocInfoService/WidGeneralWeatherCondition", exchange -> {
            String query = "&" + exchange.getRequestURI().getRawQuery() + "&";
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><body><items>");
            for (String line : forecasts) {
                String[] field = line.split("\t", 3);
                if (field.length == 3 && query.contains("&stnId=" + field[0] + "&")) {
                    xml.append("<item><tmFc>" + escape(field[1]) + "</tmFc><wfSv1>" + escape(field[2]) + "</wfSv1></item>");
                }
            }
            byte[] body = xml.append("</items></body></response>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
