package com.cynoria.uuzodll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** WebService through the ksoap2 replacement in stubs/, against a SOAP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library needs none of the app's start-up
public class WebServiceTest {

    private final LinkedBlockingQueue<String[]> replies = new LinkedBlockingQueue<>();
    private HandlerThread thread;
    private Handler handler;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        thread = new HandlerThread("replies");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(new String[]{(String) msg.obj, msg.getData().getString("ReturnValue")});
            }
        };
        // Answers with the SOAPAction header and the Name parameter as the request carried them.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/IPhoneService.asmx", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("<Name>(.*?)</Name>").matcher(body);
            name.find();
            String result = exchange.getRequestHeaders().getFirst("SOAPAction") + "|" + name.group(1) + "\nline2";
            byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><GetHelloResponse xmlns=\"http://service.example/\"><GetHelloResult>" + result
                    + "</GetHelloResult></GetHelloResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        Common.WebService_NameSpace = "http://service.example/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        thread.quit();
    }

    @Test
    public void callPostsTheServersResultUnderTheMethodName() throws Exception {
        Common.WebService_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/IPhoneService.asmx";
        new WebService(handler, 0, "", "GetHello", new Object[]{"Name", "Tom & Jerry"}).Begin();

        String[] reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals("GetHello", reply[0]);
        assertEquals("\"http://service.example/GetHello\"|Tom & Jerry\nline2", reply[1]);
    }

    @Test
    public void refusedConnectionPostsEmptyString() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        Common.WebService_URL = "http://127.0.0.1:" + port + "/IPhoneService.asmx";
        new WebService(handler, 0, "", "GetHello", new Object[]{"Name", "x"}).Begin();

        // well before WebService's own 30 s timeout, so the "" comes from the failed call
        String[] reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals("GetHello", reply[0]);
        assertEquals("", reply[1]);
    }
}
