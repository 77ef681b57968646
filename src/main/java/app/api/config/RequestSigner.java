/*
 * Signs a parameter map as follows: sort its keys, join the key-value pairs that
 * ParamCodec.isSignable accepts, put the secret on both sides of that text, and hash the result
 * with SignHasher.
 */
package app.api.config;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/**
 * 请求参数签名
 */
public class RequestSigner {

    public static String buildSign(Map<String, String> paramsMap, String appSecret) throws IOException {
        String[] keys = paramsMap.keySet().toArray(new String[0]);
        Arrays.sort(keys);

        // With secret s and signable pairs b=2 and a=1, the hashed text is sa1b2s.
        StringBuilder query = new StringBuilder(appSecret);
        for (String key : keys) {
            String value = paramsMap.get(key);
            if (ParamCodec.isSignable(key, value)) {
                query.append(key).append(value);
            }
        }

        query.append(appSecret);
        return SignHasher.hash(query.toString());
    }
}
