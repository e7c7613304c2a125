/*
 * Checks how download responses turn their data string into records. Inline data is split into
 * records on '#' or line breaks and into fields on '|'. When the data is a URL, parseData fetches
 * a zip over HTTP and decodes its entry as GB2312. The second test serves the zip from a JDK
 * HttpServer on a free port and always stops it in finally. Host.device() supplies the Application
 * that parseData needs.
 */
package com.norbeto.ttk.data.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norbeto.ttk.Host;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.employee.EmployeeResponse;
import com.norbeto.ttk.model.except.ExceptReason;
import com.norbeto.ttk.model.except.ExceptReasonResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataResponseTest {

    @Test
    public void inlineRecordsAreSplitAndBadOnesDropped() throws Exception {
        ExceptReasonResponse response = new ExceptReasonResponse();
        // This is three '#'-separated pieces plus an empty tail. The third piece has no '|' and is
        // dropped, so two reasons remain, in input order, and index 1 is the second one.
        response.setData("01|破损#02|丢失#no reason#");
        response.parseData(Host.device());
        List<ExceptReason> reasons = response.getContents();
        assertEquals(2, reasons.size());
        assertEquals("02", reasons.get(1).getNumber());
        assertEquals("丢失", reasons.get(1).getDesc());

        BillHeaderResponse headers = new BillHeaderResponse();
        // Header records are split on CRLF here rather than '#'. Each line gives a range start and
        // end, and index 1 is the second line.
        headers.setData("666000000000|666099999999\r\n667000000000|667099999999");
        headers.parseData(Host.device());
        assertEquals("667099999999", headers.getContents().get(1).getEnd());
    }

    @Test
    public void zippedRecordsAreFetchedAndReadAsGb2312() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("emps.txt"));
        // The bytes are encoded in GB2312, so the names read back correctly only if the reader
        // decodes with that charset. The second record has four fields, with the department third.
        out.write("880.1001|李雷#880.1002|韩梅梅|派送部|pw".getBytes("GB2312"));
        out.close();
        final byte[] body = zip.toByteArray();
        // Port 0 lets the OS choose a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/emps.zip", exchange -> {
            // The declared length equals the body size, so the client receives one complete
            // response.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream o = exchange.getResponseBody();
            o.write(body);
            o.close();
        });
        server.start();
        try {
            Application app = Host.device();
            EmployeeResponse response = new EmployeeResponse();
            response.setData("http://127.0.0.1:" + server.getAddress().getPort() + "/emps.zip");
            response.parseData(app);
            List<Employee> employees = response.getContents();
            assertEquals(2, employees.size());
            assertEquals("李雷", employees.get(0).getEmpName());
            assertEquals("派送部", employees.get(1).getDepartment());
        } finally {
            // Being in finally, the server is closed at once even when an assertion fails, so the
            // port is freed.
            server.stop(0);
        }
    }
}
