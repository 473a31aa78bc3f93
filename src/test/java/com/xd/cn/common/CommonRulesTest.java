/*
 * Checks three rules of the common layer against literal JSON. The first is how
 * NetServerErrorChecker turns a server envelope into success or an XDError. The second is how
 * GsonConverterFactory unwraps the data field, throws on an error envelope, and writes request
 * beans as plain JSON. The third is how ProtocolUtils decides, from versions stored in SP, which
 * protocols need consent. The protocol test depends on call order, because each
 * saveProtocolVersion changes what the next checkProtocolState reports.
 */
package com.xd.cn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.net.client.convert.NetServerErrorChecker;
import com.xd.cn.common.net.converter.GsonConverterFactory;
import com.xd.cn.common.utils.ProtocolUtils;
import com.xd.cn.common.utils.SP;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Error envelopes, the converter, protocol versions. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    /**
     * Empty annotation array handed to the factory methods, which are called here with no Retrofit
     * instance (null).
     */
    private static final Annotation[] NONE = new Annotation[0];

    /**
     * Gives "ok" if the action returns, or the XDError code, a space and its message; for example
     * code 7 with message "m" gives "7 m". Any other exception propagates and fails the test.
     */
    private static String error(Runnable r) {
        try {
            r.run();
            return "ok";
        } catch (XDError e) {
            return e.getCode() + " " + e.getMessage();
        }
    }

    private static String check(String json) {
        // The text is parsed into a JsonObject first, so a non-object string would throw from
        // getAsJsonObject before the checker runs.
        return error(() -> new NetServerErrorChecker().invoke(JsonParser.parseString(json).getAsJsonObject()));
    }

    @Test
    public void netServerErrorCheckerShapes() {
        assertEquals("ok", check("{\"success\":true}"));
        // With success false, the code and msg are read from the nested data object.
        assertEquals("7 m", check("{\"success\":false,\"data\":{\"code\":7,\"msg\":\"m\"}}"));
        // success false with no data is expected to give code 9999 and an empty message, hence the
        // trailing space.
        assertEquals("9999 ", check("{\"success\":false}"));
        // The code-style envelope counts 200 as success even with an empty msg.
        assertEquals("ok", check("{\"code\":200,\"msg\":\"\",\"data\":{}}"));
        assertEquals("401 unauthorized", check("{\"code\":401,\"msg\":\"unauthorized\"}"));
        // An object with neither success nor code is rejected as 9999 "illegal response".
        assertEquals("9999 illegal response", check("{\"data\":{}}"));
    }

    @Test
    public void gsonConverterReadsDataAndRejectsErrorEnvelope() throws IOException {
        @SuppressWarnings("unchecked")
        Converter<ResponseBody, ServerConfig> in = (Converter<ResponseBody, ServerConfig>)
                GsonConverterFactory.create().responseBodyConverter(ServerConfig.class, NONE, null);
        MediaType json = MediaType.get("application/json");
        // The converter parses the data object, not the top level, into ServerConfig, so channel
        // comes from data.channel.
        assertEquals("demo", in.convert(ResponseBody.create(json, "{\"code\":200,\"msg\":\"\",\"data\":{\"channel\":\"demo\"}}")).channel);
        // A non-200 code comes out of convert as an XDError; the IOException catch exists only
        // because convert declares it and turns that into a test failure.
        assertEquals("404 unknown client", error(() -> {
            try {
                in.convert(ResponseBody.create(json, "{\"code\":404,\"msg\":\"unknown client\"}"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }));

        ProtocolBean bean = new ProtocolBean();
        bean.name = "n";
        @SuppressWarnings("unchecked")
        Converter<Object, RequestBody> out = (Converter<Object, RequestBody>)
                GsonConverterFactory.create().requestBodyConverter(ProtocolBean.class, NONE, NONE, null);
        Buffer buffer = new Buffer();
        out.convert(bean).writeTo(buffer);
        // The request side writes the bean bare, with no envelope: the unset key is absent and the
        // unset version appears as 0.
        assertEquals("{\"name\":\"n\",\"version\":0}", buffer.readUtf8());
    }

    @Test
    public void protocolStateNeedsConsentForNewOrNewerVersions() {
        // SP needs a context before ProtocolUtils can store or read versions.
        SP.init(RuntimeEnvironment.getApplication());
        List<ProtocolBean> policies = List.of(protocol("terms", 2), protocol("privacy", 1));
        List<ProtocolBean> need = new ArrayList<>();
        Map<String, String> report = new HashMap<>();
        // With nothing stored, both policies are new: need gets both, protocolKeys joins their
        // keys with "_" in list order, and isUpdate is "false".
        ProtocolUtils.checkProtocolState(policies, need, report);
        assertEquals(2, need.size());
        assertEquals(Map.of("protocolKeys", "k-terms_k-privacy", "isUpdate", "false"), report);

        ProtocolUtils.saveProtocolVersion("terms", 1);
        ProtocolUtils.saveProtocolVersion("privacy", 1);
        need.clear();
        report.clear();
        // Stored terms 1 is below the offered 2 while privacy matches, so only terms needs consent
        // and isUpdate turns "true".
        ProtocolUtils.checkProtocolState(policies, need, report);
        assertEquals(List.of(policies.get(0)), need);
        assertEquals(Map.of("protocolKeys", "k-terms", "isUpdate", "true"), report);

        ProtocolUtils.saveProtocolVersion("terms", 2);
        need.clear();
        report.clear();
        // Once every stored version matches, both outputs stay empty.
        ProtocolUtils.checkProtocolState(policies, need, report);
        assertTrue(need.isEmpty());
        assertTrue(report.isEmpty());
        // A null list must neither throw nor add protocolKeys.
        ProtocolUtils.checkProtocolState(null, need, report);
        assertFalse(report.containsKey("protocolKeys"));
    }

    /**
     * The key is "k-" plus the name, so the joined protocolKeys show which policies came through.
     */
    private static ProtocolBean protocol(String name, int version) {
        ProtocolBean bean = new ProtocolBean();
        bean.name = name;
        bean.version = version;
        bean.key = "k-" + name;
        return bean;
    }
}
