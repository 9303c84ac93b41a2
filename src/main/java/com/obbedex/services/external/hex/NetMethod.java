/*
 * Turns one annotated interface method into a reusable request template. Builder.build reads the
 * verb annotation, each parameter's QueryParam or SecureParam and the reply type by reflection,
 * and toRequest later fills that template with one call's arguments. Arguments are matched to
 * names by position, so the i-th entry of names, inBody and encoded describes the i-th method
 * parameter. The base URL is copied from the client once, when the template is built.
 */
package com.obbedex.services.external.hex;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * One MumuApi method, parsed once: its verb and path (GET/POST), where each argument goes
 * (QueryParam: the query string, SecureParam: the form body) and the reply class (the type
 * argument of RequestCall). toRequest turns the arguments of one call into a ServerConfig.
 */
public class NetMethod {
    private final String baseUrl;
    private final String httpMethod;
    private final String relativePath;
    /**
     * One slot per method parameter; a slot stays null when the parameter has neither annotation,
     * and toRequest then skips that argument.
     */
    private final String[] names;
    /**
     * True for SecureParam parameters, whose pairs go into the form body instead of the query
     * string.
     */
    private final boolean[] inBody;
    /**
     * True when the annotation says the value is already encoded, so toRequest appends it
     * unchanged; names are always encoded.
     */
    private final boolean[] encoded;
    private final Class<?> responseClass;

    private NetMethod(Builder builder) {
        this.baseUrl = builder.client.getBaseUrl();
        this.httpMethod = builder.httpMethod;
        this.relativePath = builder.relativePath;
        this.names = builder.names;
        this.inBody = builder.inBody;
        this.encoded = builder.encoded;
        this.responseClass = builder.responseClass;
    }

    /** Null arguments are left out. */
    public ServerConfig toRequest(Object... params) {
        StringBuilder query = new StringBuilder();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Missing or null arguments count as absent, so passing fewer arguments than
            // parameters is allowed and a null never appears in the request as text.
            Object value = params == null || i >= params.length ? null : params[i];
            if (names[i] == null || value == null) {
                continue;
            }
            // Query and body use the same "k=v&k=v" layout; the first pair gets no leading "&".
            StringBuilder target = inBody[i] ? body : query;
            if (target.length() > 0) {
                target.append('&');
            }
            // Example: name "q" and value "a b" give "q=a+b" when encoded is false; when encoded
            // is true the value goes in as "a b".
            target.append(encode(names[i])).append('=').append(encoded[i] ? String.valueOf(value) : encode(String.valueOf(value)));
        }
        String base = baseUrl == null ? "" : baseUrl;
        // Example: base "x/v1", path "user/info" and query "cv=1" give "x/v1/user/info?cv=1"; an
        // empty base leaves only the path and query.
        if (!base.isEmpty() && !base.endsWith("/")) {
            base = base + "/";
        }
        String url = base + relativePath + (query.length() > 0 ? "?" + query : "");
        String form = body.toString();
        // The form text is passed twice, and the path with a fixed /api/v1/ prefix is passed
        // second.
        return new ServerConfig(url, "/api/v1/" + relativePath, httpMethod, form, form, responseClass);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw text is not expected to run.
            return text;
        }
    }

    public static class Builder {
        private final RestClient client;
        private final Method method;
        private String httpMethod;
        private String relativePath;
        private String[] names;
        private boolean[] inBody;
        private boolean[] encoded;
        private Class<?> responseClass;

        public Builder(RestClient client, Method method) {
            this.client = client;
            this.method = method;
        }

        public NetMethod build() {
            GET get = method.getAnnotation(GET.class);
            POST post = method.getAnnotation(POST.class);
            // Every interface method needs GET or POST; a missing one fails when the method is
            // built, not when it is called.
            if (get == null && post == null) {
                throw new IllegalArgumentException("HTTP method annotation is required: " + method.getName());
            }
            // If both annotations are present, GET wins.
            httpMethod = get != null ? "GET" : "POST";
            relativePath = get != null ? get.value() : post.value();
            // Leading slashes are stripped so that joining with the base's trailing slash never
            // gives a double slash; "/user/info" becomes "user/info".
            while (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1);
            }
            Annotation[][] annotations = method.getParameterAnnotations();
            names = new String[annotations.length];
            inBody = new boolean[annotations.length];
            encoded = new boolean[annotations.length];
            // If a parameter carries more than one matching annotation, the later one overwrites
            // the name and encoded flag.
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof QueryParam) {
                        names[i] = ((QueryParam) annotation).value();
                        encoded[i] = ((QueryParam) annotation).encoded();
                    } else if (annotation instanceof SecureParam) {
                        names[i] = ((SecureParam) annotation).value();
                        encoded[i] = ((SecureParam) annotation).encoded();
                        inBody[i] = true;
                    }
                }
            }
            // Falls back to BaseResponse when the return type is raw or its first type argument is
            // not a plain class. RequestCall<UserInfo2> gives UserInfo2; RequestCall<List<X>>
            // gives BaseResponse.
            responseClass = BaseResponse.class;
            Type returnType = method.getGenericReturnType();
            if (returnType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) returnType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    responseClass = (Class<?>) arg;
                }
            }
            return new NetMethod(this);
        }
    }
}
