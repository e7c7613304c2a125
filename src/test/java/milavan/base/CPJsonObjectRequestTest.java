/*
 * Tests how the SDK signs and addresses its JSON requests. md5Signature is checked against a fixed
 * digest for a sorted map that holds empty and null values. generatorLKJsonObjectRequest is
 * checked to build a Volley request whose URL carries the parameters with app_key and sign, and
 * whose body is the form-encoded pairs. The api.host system property sends a request to a chosen
 * host, and tearDown clears it so the last test sees none.
 */
package milavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import milavan.cpsdk.CNSDK;
import milavan.module.SimpleMsg;
import milavan.util.TopUtil;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CPJsonObjectRequestTest {
    /**
     * Both callbacks do nothing: no request is sent, and the tests only read each request's URL
     * and body.
     */
    private static final CPJsonObjectRequest.RequestHandler IGNORE = new CPJsonObjectRequest.RequestHandler() {
        @Override
        public void onResponseSuccess(JSONObject jsonObject) {
        }

        @Override
        public void onResponseFailed(SimpleMsg simpleMsg) {
        }
    };

    @After
    public void tearDown() {
        System.clearProperty("api.host");
    }

    @Test
    public void signatureIsUpperHexMd5OfSortedPairsBetweenSecrets() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "m");
        params.put("app_key", "key");
        params.put("empty", "");
        params.put("dropped", null);
        // The digest is fixed, so any change in ordering, in where the secret is placed, or in how
        // empty or null values are treated changes this value.
        assertEquals("1AB3AE9E3EBD2861C2F9DA85EE9A5F6D", TopUtil.md5Signature(params, "secret"));
    }

    @Test
    public void signedRequestGoesToApiHostWithFormBody() throws Exception {
        CNSDK.instance().init(RuntimeEnvironment.getApplication(), "key", "secret");
        System.setProperty("api.host", "http://127.0.0.1:8181");
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.guoguo.graborder.takepackage");
        params.put("package_code", "a b&c");
        JsonObjectRequest request = CPJsonObjectRequest.generatorLKJsonObjectRequest(
                "milavan_guoguo_graborder_takepackage_response", params, IGNORE);

        assertTrue(request.getUrl(), request.getUrl().startsWith("http://127.0.0.1:8181/router/rest?"));
        Uri url = Uri.parse(request.getUrl());
        assertEquals("key", url.getQueryParameter("app_key"));
        assertEquals("a b&c", url.getQueryParameter("package_code"));
        // Every URL parameter except sign goes into a sorted map and is signed again with the same
        // secret. The match shows that sign covers every other URL parameter, including app_key,
        // which the SDK adds.
        TreeMap<String, String> signed = new TreeMap<String, String>();
        for (String name : url.getQueryParameterNames()) {
            signed.put(name, url.getQueryParameter(name));
        }
        String sign = signed.remove("sign");
        assertEquals(TopUtil.md5Signature(signed, "secret"), sign);

        String body = new String(request.getBody(), "UTF-8");
        // In the form body a space becomes '+' and '&' becomes %26, and sign is sent as one more
        // pair.
        assertTrue(body, body.contains("package_code=a+b%26c"));
        assertTrue(body, body.contains("&sign=" + sign));
    }

    @Test
    public void registrationGoesOverHttpsWithoutApiHost() {
        CNSDK.instance().init(RuntimeEnvironment.getApplication(), "key", "secret");
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.member.regiser.userinfo.add");
        JsonObjectRequest request = CPJsonObjectRequest.generatorLKJsonObjectRequest(
                "milavan_member_regiser_userinfo_add_response", params, IGNORE);
        // With api.host unset, this registration method is sent to the default https host.
        assertTrue(request.getUrl().startsWith("https://eco.taobao.com/router/rest?"));
    }
}
