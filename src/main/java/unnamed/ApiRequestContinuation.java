/*
 * Performs one of several HTTP GET calls against account-related services and returns the decoded
 * response or null, with the call chosen by the byte caseIndex fixed at construction. create and
 * invoke make a fresh instance bound to a new ph3 completion and run its invokeSuspend at once.
 * invokeSuspend dispatches on caseIndex to fetchAccount, fetchNextNonce, an AccountService fetch,
 * or an inline integrator request. Each HTTP path builds its URL from the service settings' base
 * URL plus a fixed path, sends X-Wallet-ID and Accept headers, executes through the same settings'
 * client, classifies the response and releases it before mapping the result. Success yields the
 * decoded body, Informational and Redirection yield null with a warning, client and server errors
 * throw, and failures inside invokeSuspend leave through rethrow unchanged.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All three fields are final and create copies them into a new instance, so one object can start
 * any number of independent calls, each with its own completion.
 */
public final class ApiRequestContinuation extends ctg implements zd6 {
    /**
     * Selects the work of invokeSuspend: 0 requests /account, 1 and 2 both call
     * AccountService.fetch, 3 requests /transactions/next-nonce, and any other value requests
     * /integrator. create keeps 0 to 3 as they are and turns every other value into 4, which lands
     * in the same default branch.
     */
    public final byte caseIndex;

    /**
     * Every request path reaches its settings or service through api.container.getServices(), and
     * that lookup happens inside each call, not at construction.
     */
    public final ApiClientHolder api;
    /**
     * May be null. When present it is sent as the X-Wallet-ID header and also attached through
     * RequestUtil.tagWallet. Cases 1 and 2 pass it to AccountService.fetch as it is, null
     * included.
     */
    public final String walletId;

    /**
     * Stores the target, wallet and case. The completion goes only to the ctg superclass, together
     * with the constant 1.
     */
    public ApiRequestContinuation(ApiClientHolder api, String walletId, ph3 completion, byte caseIndex) {
        super(1, completion);
        this.caseIndex = caseIndex;
        this.api = api;
        this.walletId = walletId;
    }

    /**
     * Issues GET /account against the accountApi base URL and returns the body decoded as
     * Accounts. It returns null when the base URL does not parse, when Accept ends up empty, or
     * for Informational and Redirection results. It throws ClientException or ServerException for
     * error results. Once a response exists, it is released on every path.
     */
    private Object fetchAccount(Object result) throws IOException {
        try {
            // The incoming result is handed to zfl.n before any request is built. Every branch of
            // invokeSuspend does the same before its own work.
            zfl.n(result);

            // One settings object supplies both the base URL and the client used further down, so
            // the URL and the client that executes it always come from the same accountApi entry.
            ApiSettings apiSettings = api.container.getServices().accountApi.getValue();

            // Nothing is put here for /account. The map is still handed to
            // RequestUtil.addPathSegments, and whatever entries the returned iterator yields
            // become query parameters.
            Map<String, List<String>> queryParams = new LinkedHashMap<>();
            // LinkedHashMap keeps insertion order, so when walletId is set the header builder
            // below receives X-Wallet-ID first and Accept second.
            Map<String, String> headers = new LinkedHashMap<>();
            if (walletId != null) {
                headers.put("X-Wallet-ID", walletId);
            }
            // Accept is set unconditionally on this path, so the emptiness checks further down
            // find a value here.
            headers.put("Accept", "application/json");

            String baseUrl = apiSettings.getBaseUrl();

            q67 parsedUrl = null;
            // A base URL that p67 rejects with IllegalArgumentException is swallowed, leaving
            // parsedUrl null. The check below then turns this into a logged error and a null
            // return instead of an exception.
            try {
                p67 baseUrlBuilder = new p67();
                baseUrlBuilder.f(null, baseUrl);
                parsedUrl = baseUrlBuilder.c();
            } catch (IllegalArgumentException ignored) {
            }

            // Because an invalid base URL becomes null rather than an exception, callers get the
            // same null they get for Informational or Redirection results. The return value alone
            // does not tell these cases apart.
            if (parsedUrl == null) {
                ErrorLogger.error("baseUrl is invalid.");
                return null;
            }

            // The fixed path "/account" is applied with '/' as the separator character to the
            // builder obtained from the parsed base URL through g().
            p67 urlBuilder = parsedUrl.g();
            Iterator iterator = RequestUtil.addPathSegments("/account", new char[]{'/'}, urlBuilder, queryParams);
            // Each entry pairs a key with an iterable of string values, and every value gets its
            // own urlBuilder.b call with that key. An entry k → ["a"] adds one parameter, while k
            // → ["a", "b"] adds two parameters with the same name, in list order.
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                for (String item : (Iterable<String>) entry.getValue()) {
                    urlBuilder.b((String) entry.getKey(), item);
                }
            }
            // The URL is built once, after the loop, so it contains every parameter added above.
            q67 url = urlBuilder.c();

            // Restores the JSON default if Accept is absent or empty. The next check then logs an
            // error and returns null if Accept is still empty, so no request leaves without an
            // Accept value.
            String accept = headers.get("Accept");
            if (accept == null || accept.length() == 0) {
                headers.put("Accept", "application/json");
            }

            String acceptHeader = headers.get("Accept");
            if (acceptHeader == null || acceptHeader.length() == 0) {
                ErrorLogger.error("Missing Accept header. This is required.");
                return null;
            }

            // headerContent stays null unless a Content-Type header exists. The map holds only
            // X-Wallet-ID and Accept at this point, and the body-building branches below treat a
            // null content type like the JSON case.
            String headerContent = null;
            if (headers.get("Content-Type") != null) {
                headerContent = LocaleUtil.toLowerCase(Locale.US, fog.w0(headers.get("Content-Type"), ";"), Locale.US);
            }

            // The method is fixed to GET, so the GET case is the one taken: it stores url on
            // okRequest.d and attaches no body. The body-bearing cases each choose a body from
            // headerContent before handing it to their own setter.
            HttpMethod method = HttpMethod.GET;
            k00 okRequest;
            switch (method) {
                case GET: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    break;
                }
                // DELETE picks its body by content type in a fixed order: multipart first, then
                // form-urlencoded, then the JSON-or-none default. The result goes to okRequest.q.
                case DELETE: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    fle reqBody;
                    // A multipart body gets a fresh boundary from MessageFormat.boundary, passed
                    // through cml.r. The part content type yw9.g must have the primary type
                    // "multipart"; otherwise the mismatch is reported and null is returned before
                    // any request is sent.
                    if (dn7.b(headerContent, "multipart/form-data")) {
                        o22 boundary = cml.r(MessageFormat.boundary());
                        ArrayList bodyParts = new ArrayList<>();
                        zb9 bodyContentType = yw9.g;
                        if (!bodyContentType.b.equals("multipart")) {
                            ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                            return null;
                        }
                        // The first entry found in the parts source is rejected through
                        // RequestUtil.unsupportedPart, so only an empty source gets past this
                        // point.
                        Iterator parts = RequestUtil.entries(null);
                        if (parts.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                        }
                        // A multipart body needs at least one part. With bodyParts empty, the
                        // error is logged and the method returns null instead of sending an empty
                        // multipart request.
                        if (bodyParts.isEmpty()) {
                            ErrorLogger.error("Multipart body must have at least one part.");
                            return null;
                        }
                        reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                    } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                        ArrayList names = new ArrayList<>();
                        ArrayList values = RequestUtil.valueList(null);
                        Iterator fields = ((Map) null).entrySet().iterator();
                        if (fields.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                        }
                        reqBody = new h96(names, values);
                    } else {
                        // Outside multipart and form bodies, a null headerContent, or one accepted
                        // by both mog.D with "application/" and mog.t with "json", gets the body
                        // d50.a. Of the remaining types, exactly "application/xml" logs a warning
                        // and returns null, and anything else throws the exception built by
                        // RequestUtil.unsupportedBody.
                        if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                            if (!headerContent.equals("application/xml")) {
                                throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                            }
                            Logger.warn("xml not currently supported.");
                            return null;
                        }
                        reqBody = d50.a;
                    }
                    // Each body-bearing method hands reqBody to its own setter on okRequest: q for
                    // DELETE, Y for PATCH, Z for POST and b0 for PUT.
                    okRequest.q(reqBody);
                    break;
                }
                // HEAD and OPTIONS attach no body. HEAD calls okRequest.O(), and OPTIONS passes
                // the method name with a null body to X.
                case HEAD: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    okRequest.O();
                    break;
                }
                case OPTIONS: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    okRequest.X("OPTIONS", null);
                    break;
                }
                // PATCH chooses its body by the same three-way content-type rule as DELETE and
                // differs only in handing it to okRequest.Y.
                case PATCH: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    fle reqBody;
                    if (dn7.b(headerContent, "multipart/form-data")) {
                        o22 boundary = cml.r(MessageFormat.boundary());
                        ArrayList bodyParts = new ArrayList<>();
                        zb9 bodyContentType = yw9.g;
                        if (!bodyContentType.b.equals("multipart")) {
                            ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                            return null;
                        }
                        Iterator parts = RequestUtil.entries(null);
                        if (parts.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                        }
                        if (bodyParts.isEmpty()) {
                            ErrorLogger.error("Multipart body must have at least one part.");
                            return null;
                        }
                        reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                    } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                        ArrayList names = new ArrayList<>();
                        ArrayList values = RequestUtil.valueList(null);
                        Iterator fields = ((Map) null).entrySet().iterator();
                        if (fields.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                        }
                        reqBody = new h96(names, values);
                    } else {
                        if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                            if (!headerContent.equals("application/xml")) {
                                throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                            }
                            Logger.warn("xml not currently supported.");
                            return null;
                        }
                        reqBody = d50.a;
                    }
                    okRequest.Y(reqBody);
                    break;
                }
                // POST repeats the same body selection, including the multipart and xml early
                // returns, and hands the result to okRequest.Z.
                case POST: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    fle reqBody;
                    if (dn7.b(headerContent, "multipart/form-data")) {
                        o22 boundary = cml.r(MessageFormat.boundary());
                        ArrayList bodyParts = new ArrayList<>();
                        zb9 bodyContentType = yw9.g;
                        if (!bodyContentType.b.equals("multipart")) {
                            ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                            return null;
                        }
                        Iterator parts = RequestUtil.entries(null);
                        if (parts.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                        }
                        if (bodyParts.isEmpty()) {
                            ErrorLogger.error("Multipart body must have at least one part.");
                            return null;
                        }
                        reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                    } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                        ArrayList names = new ArrayList<>();
                        ArrayList values = RequestUtil.valueList(null);
                        Iterator fields = ((Map) null).entrySet().iterator();
                        if (fields.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                        }
                        reqBody = new h96(names, values);
                    } else {
                        if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                            if (!headerContent.equals("application/xml")) {
                                throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                            }
                            Logger.warn("xml not currently supported.");
                            return null;
                        }
                        reqBody = d50.a;
                    }
                    okRequest.Z(reqBody);
                    break;
                }
                // PUT repeats the same body selection and hands the result to okRequest.b0.
                case PUT: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    fle reqBody;
                    if (dn7.b(headerContent, "multipart/form-data")) {
                        o22 boundary = cml.r(MessageFormat.boundary());
                        ArrayList bodyParts = new ArrayList<>();
                        zb9 bodyContentType = yw9.g;
                        if (!bodyContentType.b.equals("multipart")) {
                            ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                            return null;
                        }
                        Iterator parts = RequestUtil.entries(null);
                        if (parts.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                        }
                        if (bodyParts.isEmpty()) {
                            ErrorLogger.error("Multipart body must have at least one part.");
                            return null;
                        }
                        reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                    } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                        ArrayList names = new ArrayList<>();
                        ArrayList values = RequestUtil.valueList(null);
                        Iterator fields = ((Map) null).entrySet().iterator();
                        if (fields.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                        }
                        reqBody = new h96(names, values);
                    } else {
                        if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                            if (!headerContent.equals("application/xml")) {
                                throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                            }
                            Logger.warn("xml not currently supported.");
                            return null;
                        }
                        reqBody = d50.a;
                    }
                    okRequest.b0(reqBody);
                    break;
                }
                // Unreachable.fail is expected not to return. The return after it still lets the
                // compiler treat okRequest as assigned on every path that leaves this switch
                // normally.
                default: {
                    Unreachable.fail();
                    return null;
                }
            }

            // Headers are copied into the g00 builder in map order, one b call per entry, and the
            // built result replaces okRequest.q. A header put into the map after this loop would
            // not be sent.
            g00 headerBuilder = new g00((byte) 2);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.b(entry.getKey(), entry.getValue());
            }
            okRequest.q = vil.e(vil.c(headerBuilder));

            // ClientTag.INSTANCE is attached under its own class on every request. The wallet tag
            // is added only when walletId is non-null, the same rule that governs the X-Wallet-ID
            // header.
            okRequest.n0(ClientTag.class, ClientTag.INSTANCE);
            if (walletId != null) {
                RequestUtil.tagWallet(walletId, okRequest, WalletTag.class);
            }

            // The builder is wrapped into an ale request. The client from the same settings is
            // cast to aia, so a client of any other type fails here with ClassCastException before
            // anything is sent.
            ale request = new ale(okRequest);
            aia client = (aia) apiSettings.getClient();
            // The same client is passed in both of the first two positions, with false as the last
            // flag. The response returned here must be released by this method, either by the
            // close after classification or through i8l.f when classification fails.
            hne response = RequestUtil.execute(client, client, request, false);

            // The response's Content-Type drives body decoding. It goes through fog.w0 with ";"
            // and then LocaleUtil.toLowerCase with Locale.US, the same treatment the request's
            // Content-Type received, and the comparisons below are against lowercase literals.
            String contentType = hne.r(response, "Content-Type");
            mne body = response.y;
            String responseMessage = response.e;
            ev6 responseHeaders = response.x;
            int statusCode = response.q;

            String mediaType = null;
            if (contentType != null) {
                mediaType = LocaleUtil.toLowerCase(Locale.US, fog.w0(contentType, ";"), Locale.US);
            }

            // Stands in for a null status message when the client or server error text is built.
            String emptyMessage = "";
            ResultBase data;
            // The whole classification runs inside this try. Any failure while reading or decoding
            // the body, including the UnsupportedOperationException for unknown media types, hands
            // the response to i8l.f with that error before it is rethrown.
            try {
                // The checks run in a fixed order. First, a true response.u3 gives an OkResult
                // without a message. Next, ResponseUtil.isInformation gives an OkResult with the
                // message. Then a false response.t3 splits into client or server error by
                // ResponseUtil.isClientError. Only responses left over after all three checks have
                // their body decoded.
                if (response.u3) {
                    data = new OkResult(statusCode, responseHeaders.b());
                } else if (ResponseUtil.isInformation(response)) {
                    data = new OkResult(responseMessage, statusCode, responseHeaders.b());
                } else if (!response.t3) {
                    if (ResponseUtil.isClientError(response)) {
                        // When a body exists, the error body is read completely into a string, so
                        // the result keeps the text after the response is released. The
                        // server-error message later appends it.
                        String errorBody = body != null ? body.O() : null;
                        data = new ClientErrorResult(responseMessage, errorBody, statusCode, responseHeaders.b());
                    } else {
                        String errorBody = body != null ? body.O() : null;
                        data = new ServerErrorResult(responseMessage, errorBody, statusCode, responseHeaders.b());
                    }
                } else {
                    // bodyValue stays null when there is no body or when the target type is jfi.
                    // Such responses still become an ApiResult carrying null.
                    Object bodyValue = null;
                    if (body != null && !Accounts.class.equals(jfi.class)) {
                        // When the target type is File, the body is streamed into a temporary
                        // file, named from the Content-Disposition header where one is given.
                        if (Accounts.class.equals(File.class)) {
                            String fileName = null;
                            String disposition = hne.r(response, "Content-Disposition");
                            if (disposition != null) {
                                // The pattern takes the value after filename=, with an optional
                                // quote on either side, up to the first quote or whitespace. For
                                // example, filename="report.pdf" yields report.pdf.
                                // filename=../dir/report.pdf yields ../dir/report.pdf, which the
                                // replaceAll then cuts to report.pdf by removing everything up to
                                // the last slash or backslash.
                                Matcher matcher = Pattern.compile("filename=['\"]?([^'\"\\s]+)['\"]?").matcher(disposition);
                                if (matcher.find()) {
                                    String found = matcher.group(1);
                                    if (found != null) {
                                        fileName = mog.z(found.replaceAll(".*[/\\\\]", ""), ";", "", false);
                                    }
                                }
                            }

                            // Without a file name, the prefix stays "download" and the extension
                            // is "", which Files.createTempFile uses as no suffix at all. A name
                            // part shorter than three characters also keeps "download": if fog.Z
                            // finds the split at index 1 in a.pdf, the file gets prefix download
                            // and extension .pdf.
                            String prefix = "download";
                            String extension;
                            if (fileName == null) {
                                extension = "";
                            } else {
                                // The file name is split at the index fog.Z returns. For
                                // report.pdf with index 6, the name is report and the extension is
                                // .pdf. With -1, the whole file name is the name and the extension
                                // is null, which Files.createTempFile replaces with .tmp.
                                int index = fog.Z(0, fileName, 6, ".");
                                String name;
                                if (index == -1) {
                                    name = fileName;
                                    extension = null;
                                } else {
                                    name = fileName.substring(0, index);
                                    extension = fileName.substring(index);
                                }
                                if (name.length() >= 3) {
                                    prefix = name;
                                }
                            }

                            // deleteOnExit schedules removal when the JVM terminates normally, so
                            // the returned File stays on disk for the rest of the process unless
                            // its user deletes it sooner.
                            File fileOut = Files.createTempFile(prefix, extension).toFile();
                            fileOut.deleteOnExit();
                            // owk.b copies the body stream into the file. On failure, the inner
                            // catch passes the output stream to i8l.f and the outer catch does the
                            // same for the input stream. On success, output is closed before
                            // input.
                            InputStream inputStream = body.l();
                            try {
                                FileOutputStream outputStream = new FileOutputStream(fileOut);
                                try {
                                    owk.b(inputStream, outputStream);
                                } catch (Throwable error) {
                                    i8l.f(outputStream, error);
                                    throw error;
                                }
                                outputStream.close();
                            } catch (Throwable error) {
                                i8l.f(inputStream, error);
                                throw error;
                            }
                            inputStream.close();
                            bodyValue = (Accounts) (Object) fileOut;
                        } else if (mediaType == null || mog.D(mediaType, "application/", false) && mog.t(mediaType, "json", false)) {
                            String responseBody;
                            try {
                                responseBody = body.O();
                            } catch (Throwable error) {
                                i8l.f(body, error);
                                throw error;
                            }
                            body.close();
                            if (responseBody.length() != 0) {
                                ps7 json = JsonProvider.get();
                                bodyValue = json.c(wsk.e(Accounts.Companion.serializer()), responseBody);
                            }
                        } else if (mediaType.equals("application/octet-stream")) {
                            byte[] bytes;
                            try {
                                bytes = body.r();
                            } catch (Throwable error) {
                                i8l.f(body, error);
                                throw error;
                            }
                            body.close();
                            Object raw = bytes;
                            bodyValue = raw instanceof Accounts ? (Accounts) raw : null;
                        } else if (mediaType.equals("text/plain")) {
                            try {
                                body.O();
                            } catch (Throwable error) {
                                i8l.f(body, error);
                                throw error;
                            }
                            body.close();
                        } else {
                            throw new UnsupportedOperationException("responseBody currently only supports JSON body, text body and byte body.");
                        }
                    }
                    // The result carries the decoded value, or null when nothing was decoded,
                    // together with the status code and the headers taken from
                    // responseHeaders.b().
                    data = new ApiResult(bodyValue, statusCode, responseHeaders.b());
                }
            } catch (Throwable error) {
                i8l.f(response, error);
                throw error;
            }
            // The response is closed only after classification, because error and success bodies
            // are read above. Nothing below reads from the response.
            response.close();

            // The result kind decides the outcome. Success returns the decoded value.
            // Informational and Redirection log a warning and return null. ClientError and
            // ServerError throw with the status code and the whole result attached.
            switch (data.kind) {
                case Success: {
                    return (Accounts) ((ApiResult) data).value;
                }
                case Informational: {
                    Logger.warn("Client does not support Informational responses.");
                    return null;
                }
                case Redirection: {
                    Logger.warn("Client does not support Redirection responses.");
                    return null;
                }
                case ClientError: {
                    // A null message is replaced by emptyMessage before MessageFormat.format
                    // builds the text from "Client error : ", a space, the code and the message.
                    // The error body reaches the caller only through the attached result; for a
                    // 404 without a message, the text is built from 404 and an empty message.
                    ClientErrorResult clientError = (ClientErrorResult) data;
                    String message = clientError.message != null ? clientError.message : emptyMessage;
                    int code = clientError.statusCode;
                    String errorMessage = MessageFormat.format("Client error : ", " ", code, message);
                    throw new ClientException(errorMessage, code, data);
                }
                case ServerError: {
                    // Unlike the client case, the server error text also appends serverError.body,
                    // the string read from the error response, after the code and the message.
                    ServerErrorResult serverError = (ServerErrorResult) data;
                    String message = serverError.message != null ? serverError.message : emptyMessage;
                    int code = serverError.statusCode;
                    String errorMessage = StatusMessages.builder(code, "Server error : ", " ", message, " ").append(serverError.body).toString();
                    throw new ServerException(errorMessage, code, data);
                }
                // Reached for any kind other than the five handled above. Unreachable.fail runs,
                // and null is returned if it comes back.
                default: {
                    Unreachable.fail();
                    return null;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Follows the same flow as fetchAccount, with four differences: it uses the nonceApi settings,
     * the path /transactions/next-nonce and one api_key_index query parameter, and it decodes the
     * body as NextNonceService. After successful classification, it ends the response through
     * i8l.f with a null error rather than calling close.
     */
    private Object fetchNextNonce(Object result) throws IOException {
        try {
            zfl.n(result);

            // The nonceApi entry supplies both the base URL and the client for this request.
            ApiSettings apiSettings = api.container.getServices().nonceApi.getValue();

            Map<String, List<String>> queryParams = new LinkedHashMap<>();
            // The key api_key_index maps to the string "3", produced by String.valueOf and wrapped
            // by fw2.l. The map goes to addPathSegments, and each value its returned iterator
            // yields under a key becomes one query parameter with that key.
            queryParams.put("api_key_index", fw2.l(String.valueOf(3)));
            Map<String, String> headers = new LinkedHashMap<>();
            if (walletId != null) {
                headers.put("X-Wallet-ID", walletId);
            }
            headers.put("Accept", "application/json");

            String baseUrl = apiSettings.getBaseUrl();

            q67 parsedUrl = null;
            try {
                p67 baseUrlBuilder = new p67();
                baseUrlBuilder.f(null, baseUrl);
                parsedUrl = baseUrlBuilder.c();
            } catch (IllegalArgumentException ignored) {
            }

            // As for /account, a base URL that p67 rejects becomes a logged error and a null
            // return rather than an exception.
            if (parsedUrl == null) {
                ErrorLogger.error("baseUrl is invalid.");
                return null;
            }

            p67 urlBuilder = parsedUrl.g();
            // Only the path differs from the account request; the separator and the way query
            // entries are appended are the same.
            Iterator iterator = RequestUtil.addPathSegments("/transactions/next-nonce", new char[]{'/'}, urlBuilder, queryParams);
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                for (String item : (Iterable<String>) entry.getValue()) {
                    urlBuilder.b((String) entry.getKey(), item);
                }
            }
            q67 url = urlBuilder.c();

            String accept = headers.get("Accept");
            if (accept == null || accept.length() == 0) {
                headers.put("Accept", "application/json");
            }

            // The Accept rule matches fetchAccount: the JSON default is restored if Accept is
            // empty, and the request is abandoned with null only if it is still empty.
            String acceptHeader = headers.get("Accept");
            if (acceptHeader == null || acceptHeader.length() == 0) {
                ErrorLogger.error("Missing Accept header. This is required.");
                return null;
            }

            String headerContent = null;
            if (headers.get("Content-Type") != null) {
                headerContent = LocaleUtil.toLowerCase(Locale.US, fog.w0(headers.get("Content-Type"), ";"), Locale.US);
            }

            // GET is fixed here too, so only the url is stored and no body is attached. The other
            // cases carry the same per-method body selection as in fetchAccount.
            HttpMethod method = HttpMethod.GET;
            k00 okRequest;
            switch (method) {
                case GET: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    break;
                }
                case DELETE: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    fle reqBody;
                    if (dn7.b(headerContent, "multipart/form-data")) {
                        o22 boundary = cml.r(MessageFormat.boundary());
                        ArrayList bodyParts = new ArrayList<>();
                        zb9 bodyContentType = yw9.g;
                        if (!bodyContentType.b.equals("multipart")) {
                            ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                            return null;
                        }
                        Iterator parts = RequestUtil.entries(null);
                        if (parts.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                        }
                        if (bodyParts.isEmpty()) {
                            ErrorLogger.error("Multipart body must have at least one part.");
                            return null;
                        }
                        reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                    } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                        ArrayList names = new ArrayList<>();
                        ArrayList values = RequestUtil.valueList(null);
                        Iterator fields = ((Map) null).entrySet().iterator();
                        if (fields.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                        }
                        reqBody = new h96(names, values);
                    } else {
                        if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                            if (!headerContent.equals("application/xml")) {
                                throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                            }
                            Logger.warn("xml not currently supported.");
                            return null;
                        }
                        reqBody = d50.a;
                    }
                    okRequest.q(reqBody);
                    break;
                }
                case HEAD: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    okRequest.O();
                    break;
                }
                case OPTIONS: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    okRequest.X("OPTIONS", null);
                    break;
                }
                case PATCH: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    fle reqBody;
                    if (dn7.b(headerContent, "multipart/form-data")) {
                        o22 boundary = cml.r(MessageFormat.boundary());
                        ArrayList bodyParts = new ArrayList<>();
                        zb9 bodyContentType = yw9.g;
                        if (!bodyContentType.b.equals("multipart")) {
                            ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                            return null;
                        }
                        Iterator parts = RequestUtil.entries(null);
                        if (parts.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                        }
                        if (bodyParts.isEmpty()) {
                            ErrorLogger.error("Multipart body must have at least one part.");
                            return null;
                        }
                        reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                    } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                        ArrayList names = new ArrayList<>();
                        ArrayList values = RequestUtil.valueList(null);
                        Iterator fields = ((Map) null).entrySet().iterator();
                        if (fields.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                        }
                        reqBody = new h96(names, values);
                    } else {
                        if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                            if (!headerContent.equals("application/xml")) {
                                throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                            }
                            Logger.warn("xml not currently supported.");
                            return null;
                        }
                        reqBody = d50.a;
                    }
                    okRequest.Y(reqBody);
                    break;
                }
                case POST: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    fle reqBody;
                    if (dn7.b(headerContent, "multipart/form-data")) {
                        o22 boundary = cml.r(MessageFormat.boundary());
                        ArrayList bodyParts = new ArrayList<>();
                        zb9 bodyContentType = yw9.g;
                        if (!bodyContentType.b.equals("multipart")) {
                            ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                            return null;
                        }
                        Iterator parts = RequestUtil.entries(null);
                        if (parts.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                        }
                        if (bodyParts.isEmpty()) {
                            ErrorLogger.error("Multipart body must have at least one part.");
                            return null;
                        }
                        reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                    } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                        ArrayList names = new ArrayList<>();
                        ArrayList values = RequestUtil.valueList(null);
                        Iterator fields = ((Map) null).entrySet().iterator();
                        if (fields.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                        }
                        reqBody = new h96(names, values);
                    } else {
                        if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                            if (!headerContent.equals("application/xml")) {
                                throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                            }
                            Logger.warn("xml not currently supported.");
                            return null;
                        }
                        reqBody = d50.a;
                    }
                    okRequest.Z(reqBody);
                    break;
                }
                case PUT: {
                    okRequest = new k00((byte) 22);
                    okRequest.d = url;
                    fle reqBody;
                    if (dn7.b(headerContent, "multipart/form-data")) {
                        o22 boundary = cml.r(MessageFormat.boundary());
                        ArrayList bodyParts = new ArrayList<>();
                        zb9 bodyContentType = yw9.g;
                        if (!bodyContentType.b.equals("multipart")) {
                            ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                            return null;
                        }
                        Iterator parts = RequestUtil.entries(null);
                        if (parts.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                        }
                        if (bodyParts.isEmpty()) {
                            ErrorLogger.error("Multipart body must have at least one part.");
                            return null;
                        }
                        reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                    } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                        ArrayList names = new ArrayList<>();
                        ArrayList values = RequestUtil.valueList(null);
                        Iterator fields = ((Map) null).entrySet().iterator();
                        if (fields.hasNext()) {
                            throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                        }
                        reqBody = new h96(names, values);
                    } else {
                        if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                            if (!headerContent.equals("application/xml")) {
                                throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                            }
                            Logger.warn("xml not currently supported.");
                            return null;
                        }
                        reqBody = d50.a;
                    }
                    okRequest.b0(reqBody);
                    break;
                }
                default: {
                    Unreachable.fail();
                    return null;
                }
            }

            // Headers reach the request in insertion order, X-Wallet-ID before Accept when a
            // wallet is set, and are fixed on okRequest.q before tagging.
            g00 headerBuilder = new g00((byte) 2);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.b(entry.getKey(), entry.getValue());
            }
            okRequest.q = vil.e(vil.c(headerBuilder));

            // Tagging follows the same rule as the account request: the client tag always, the
            // wallet tag only with a non-null walletId.
            okRequest.n0(ClientTag.class, ClientTag.INSTANCE);
            if (walletId != null) {
                RequestUtil.tagWallet(walletId, okRequest, WalletTag.class);
            }

            ale request = new ale(okRequest);
            aia client = (aia) apiSettings.getClient();
            // The response returned here is released further down on both the success path and the
            // failure path.
            hne response = RequestUtil.execute(client, client, request, false);

            String contentType = hne.r(response, "Content-Type");
            mne body = response.y;
            String responseMessage = response.e;
            ev6 responseHeaders = response.x;
            int statusCode = response.q;

            String mediaType = null;
            if (contentType != null) {
                mediaType = LocaleUtil.toLowerCase(Locale.US, fog.w0(contentType, ";"), Locale.US);
            }

            String emptyMessage = "";
            ResultBase data;
            try {
                // Classification order and result types are the same as in fetchAccount. Only the
                // decoded target type changes.
                if (response.u3) {
                    data = new OkResult(statusCode, responseHeaders.b());
                } else if (ResponseUtil.isInformation(response)) {
                    data = new OkResult(responseMessage, statusCode, responseHeaders.b());
                } else if (!response.t3) {
                    if (ResponseUtil.isClientError(response)) {
                        String errorBody = body != null ? body.O() : null;
                        data = new ClientErrorResult(responseMessage, errorBody, statusCode, responseHeaders.b());
                    } else {
                        String errorBody = body != null ? body.O() : null;
                        data = new ServerErrorResult(responseMessage, errorBody, statusCode, responseHeaders.b());
                    }
                } else {
                    Object bodyValue = null;
                    // The target type is NextNonceService. Decoding is skipped when there is no
                    // body or when that type is jfi.
                    if (body != null && !NextNonceService.class.equals(jfi.class)) {
                        if (NextNonceService.class.equals(File.class)) {
                            String fileName = null;
                            String disposition = hne.r(response, "Content-Disposition");
                            if (disposition != null) {
                                Matcher matcher = Pattern.compile("filename=['\"]?([^'\"\\s]+)['\"]?").matcher(disposition);
                                if (matcher.find()) {
                                    String found = matcher.group(1);
                                    if (found != null) {
                                        fileName = mog.z(found.replaceAll(".*[/\\\\]", ""), ";", "", false);
                                    }
                                }
                            }

                            String prefix = "download";
                            String extension;
                            if (fileName == null) {
                                extension = "";
                            } else {
                                int index = fog.Z(0, fileName, 6, ".");
                                String name;
                                if (index == -1) {
                                    name = fileName;
                                    extension = null;
                                } else {
                                    name = fileName.substring(0, index);
                                    extension = fileName.substring(index);
                                }
                                if (name.length() >= 3) {
                                    prefix = name;
                                }
                            }

                            // When the target is File, the temporary file follows the same naming
                            // rules as in fetchAccount, including the "download" prefix and the
                            // .tmp default for a missing extension.
                            File fileOut = Files.createTempFile(prefix, extension).toFile();
                            fileOut.deleteOnExit();
                            InputStream inputStream = body.l();
                            try {
                                FileOutputStream outputStream = new FileOutputStream(fileOut);
                                try {
                                    owk.b(inputStream, outputStream);
                                } catch (Throwable error) {
                                    i8l.f(outputStream, error);
                                    throw error;
                                }
                                outputStream.close();
                            } catch (Throwable error) {
                                i8l.f(inputStream, error);
                                throw error;
                            }
                            inputStream.close();
                            bodyValue = (NextNonceService) (Object) fileOut;
                        } else if (mediaType == null || mog.D(mediaType, "application/", false) && mog.t(mediaType, "json", false)) {
                            String responseBody;
                            try {
                                responseBody = body.O();
                            } catch (Throwable error) {
                                i8l.f(body, error);
                                throw error;
                            }
                            body.close();
                            if (responseBody.length() != 0) {
                                ps7 json = JsonProvider.get();
                                // The JSON text is decoded with the NextNonceService serializer
                                // wrapped by wsk.e, using the shared JsonProvider instance.
                                bodyValue = json.c(wsk.e(NextNonceService.Companion.serializer()), responseBody);
                            }
                        } else if (mediaType.equals("application/octet-stream")) {
                            byte[] bytes;
                            try {
                                bytes = body.r();
                            } catch (Throwable error) {
                                i8l.f(body, error);
                                throw error;
                            }
                            body.close();
                            Object raw = bytes;
                            // The byte array becomes the value only if it is an instance of
                            // NextNonceService; otherwise bodyValue stays null.
                            bodyValue = raw instanceof NextNonceService ? (NextNonceService) raw : null;
                        } else if (mediaType.equals("text/plain")) {
                            try {
                                body.O();
                            } catch (Throwable error) {
                                i8l.f(body, error);
                                throw error;
                            }
                            body.close();
                        } else {
                            throw new UnsupportedOperationException("responseBody currently only supports JSON body, text body and byte body.");
                        }
                    }
                    data = new ApiResult(bodyValue, statusCode, responseHeaders.b());
                }
            } catch (Throwable error) {
                i8l.f(response, error);
                throw error;
            }
            // After successful classification, the response is handed to i8l.f with a null error.
            // The account and integrator paths call response.close() at this point instead.
            // Failures during classification have already gone through i8l.f in the catch above.
            i8l.f(response, null);

            switch (data.kind) {
                case Success: {
                    // Returns the decoded NextNonceService, which is null when the body was
                    // absent, empty, plain text or not decodable into that type.
                    return (NextNonceService) ((ApiResult) data).value;
                }
                case Informational: {
                    Logger.warn("Client does not support Informational responses.");
                    return null;
                }
                case Redirection: {
                    Logger.warn("Client does not support Redirection responses.");
                    return null;
                }
                case ClientError: {
                    // The client error text is built exactly as for /account, with emptyMessage
                    // standing in for a null message.
                    ClientErrorResult clientError = (ClientErrorResult) data;
                    String message = clientError.message != null ? clientError.message : emptyMessage;
                    int code = clientError.statusCode;
                    String errorMessage = MessageFormat.format("Client error : ", " ", code, message);
                    throw new ClientException(errorMessage, code, data);
                }
                case ServerError: {
                    // The server error text appends the error body read from the response after
                    // the code and the message.
                    ServerErrorResult serverError = (ServerErrorResult) data;
                    String message = serverError.message != null ? serverError.message : emptyMessage;
                    int code = serverError.statusCode;
                    String errorMessage = StatusMessages.builder(code, "Server error : ", " ", message, " ").append(serverError.body).toString();
                    throw new ServerException(errorMessage, code, data);
                }
                default: {
                    Unreachable.fail();
                    return null;
                }
            }
        } catch (Throwable undeclared) {
            // Every throwable, including ClientException, ServerException and IOException, leaves
            // unchanged through rethrow.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a new instance with the same api and walletId and the given completion. caseIndex 0
     * to 3 is kept, and any other value becomes 4; invokeSuspend's default branch covers every
     * value above 3, so the same request runs either way.
     */
    @Override
    public final ph3 create(ph3 completion) {
        switch (caseIndex) {
            case 0: {
                return new ApiRequestContinuation(api, walletId, completion, (byte) 0);
            }
            case 1: {
                return new ApiRequestContinuation(api, walletId, completion, (byte) 1);
            }
            case 2: {
                return new ApiRequestContinuation(api, walletId, completion, (byte) 2);
            }
            case 3: {
                return new ApiRequestContinuation(api, walletId, completion, (byte) 3);
            }
            default: {
                return new ApiRequestContinuation(api, walletId, completion, (byte) 4);
            }
        }
    }

    @Override
    public final Object invoke(Object completion) {
        // A completion that is not a ph3 fails here with ClassCastException before any instance is
        // created.
        ph3 continuation = (ph3) completion;
        switch (caseIndex) {
            case 0: {
                // Every branch does the same thing: create a fresh instance and run its
                // invokeSuspend with jfi.a. caseIndex therefore matters only through create, and
                // no state is shared with this instance beyond the final fields.
                return ((ApiRequestContinuation) this.create(continuation)).invokeSuspend(jfi.a);
            }
            case 1: {
                return ((ApiRequestContinuation) this.create(continuation)).invokeSuspend(jfi.a);
            }
            case 2: {
                return ((ApiRequestContinuation) this.create(continuation)).invokeSuspend(jfi.a);
            }
            case 3: {
                return ((ApiRequestContinuation) this.create(continuation)).invokeSuspend(jfi.a);
            }
            default: {
                return ((ApiRequestContinuation) this.create(continuation)).invokeSuspend(jfi.a);
            }
        }
    }

    /**
     * Dispatches on caseIndex. Case 0 runs fetchAccount, 1 and 2 call AccountService.fetch, 3 runs
     * fetchNextNonce, and every other value sends GET /integrator inline. Whatever a branch
     * returns, including null, is returned unchanged.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (caseIndex) {
                case 0: {
                    return fetchAccount(result);
                }
                case 1: {
                    // As in every branch, zfl.n sees the incoming result before the service is
                    // looked up.
                    zfl.n(result);

                    // The accounts entry is resolved through getValue on each call, and its fetch
                    // result for walletId, null walletId included, is returned as the value of
                    // this step.
                    AccountService service = api.container.getServices().accounts.getValue();

                    return service.fetch(walletId);
                }
                case 2: {
                    // Case 2 does the same work as case 1: zfl.n on the result, then
                    // AccountService.fetch with walletId.
                    zfl.n(result);

                    AccountService service = api.container.getServices().accounts.getValue();

                    return service.fetch(walletId);
                }
                case 3: {
                    // The nonce request runs in its own method, so its exceptions reach the outer
                    // catch only after that method's own rethrow.
                    return fetchNextNonce(result);
                }
                default: {
                    zfl.n(result);

                    // The integratorApi entry supplies the base URL and the client for the inline
                    // /integrator request, which otherwise follows fetchAccount step by step.
                    ApiSettings apiSettings = api.container.getServices().integratorApi.getValue();

                    // No query parameters are added for /integrator; the empty map is still passed
                    // to addPathSegments.
                    Map<String, List<String>> queryParams = new LinkedHashMap<>();
                    Map<String, String> headers = new LinkedHashMap<>();
                    // The wallet header follows the same rule as the other requests: it is sent
                    // only for a non-null walletId, ahead of Accept.
                    if (walletId != null) {
                        headers.put("X-Wallet-ID", walletId);
                    }
                    headers.put("Accept", "application/json");

                    String baseUrl = apiSettings.getBaseUrl();

                    q67 parsedUrl = null;
                    try {
                        p67 baseUrlBuilder = new p67();
                        baseUrlBuilder.f(null, baseUrl);
                        parsedUrl = baseUrlBuilder.c();
                    } catch (IllegalArgumentException ignored) {
                    }

                    // An unparsable integrator base URL is logged and turned into a null return,
                    // like the other two requests.
                    if (parsedUrl == null) {
                        ErrorLogger.error("baseUrl is invalid.");
                        return null;
                    }

                    p67 urlBuilder = parsedUrl.g();
                    // The fixed path /integrator is added to the builder from the parsed base URL,
                    // with '/' as the separator.
                    Iterator iterator = RequestUtil.addPathSegments("/integrator", new char[]{'/'}, urlBuilder, queryParams);
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        // Each value yielded for a key becomes one query parameter with that key,
                        // in iteration order.
                        for (String item : (Iterable<String>) entry.getValue()) {
                            urlBuilder.b((String) entry.getKey(), item);
                        }
                    }
                    q67 url = urlBuilder.c();

                    String accept = headers.get("Accept");
                    if (accept == null || accept.length() == 0) {
                        headers.put("Accept", "application/json");
                    }

                    String acceptHeader = headers.get("Accept");
                    // With Accept still empty after the default is restored, the request is
                    // abandoned with a logged error and null.
                    if (acceptHeader == null || acceptHeader.length() == 0) {
                        ErrorLogger.error("Missing Accept header. This is required.");
                        return null;
                    }

                    String headerContent = null;
                    if (headers.get("Content-Type") != null) {
                        headerContent = LocaleUtil.toLowerCase(Locale.US, fog.w0(headers.get("Content-Type"), ";"), Locale.US);
                    }

                    // The method is fixed to GET here as well, so only the url is stored on
                    // okRequest.d. The body-bearing cases repeat the same content-type selection
                    // as in fetchAccount.
                    HttpMethod method = HttpMethod.GET;
                    k00 okRequest;
                    switch (method) {
                        case GET: {
                            okRequest = new k00((byte) 22);
                            okRequest.d = url;
                            break;
                        }
                        case DELETE: {
                            okRequest = new k00((byte) 22);
                            okRequest.d = url;
                            fle reqBody;
                            // For a multipart content type, the boundary, the "multipart" type
                            // check and the at-least-one-part rule apply exactly as in the other
                            // requests.
                            if (dn7.b(headerContent, "multipart/form-data")) {
                                o22 boundary = cml.r(MessageFormat.boundary());
                                ArrayList bodyParts = new ArrayList<>();
                                zb9 bodyContentType = yw9.g;
                                if (!bodyContentType.b.equals("multipart")) {
                                    ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                                    return null;
                                }
                                Iterator parts = RequestUtil.entries(null);
                                if (parts.hasNext()) {
                                    throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                                }
                                if (bodyParts.isEmpty()) {
                                    ErrorLogger.error("Multipart body must have at least one part.");
                                    return null;
                                }
                                reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                            } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                                ArrayList names = new ArrayList<>();
                                ArrayList values = RequestUtil.valueList(null);
                                Iterator fields = ((Map) null).entrySet().iterator();
                                if (fields.hasNext()) {
                                    throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                                }
                                reqBody = new h96(names, values);
                            } else {
                                // The default body rule here matches the other requests: JSON or
                                // null gives d50.a, application/xml warns and returns null, and
                                // any other type throws.
                                if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                                    if (!headerContent.equals("application/xml")) {
                                        throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                                    }
                                    Logger.warn("xml not currently supported.");
                                    return null;
                                }
                                reqBody = d50.a;
                            }
                            okRequest.q(reqBody);
                            break;
                        }
                        case HEAD: {
                            okRequest = new k00((byte) 22);
                            okRequest.d = url;
                            okRequest.O();
                            break;
                        }
                        case OPTIONS: {
                            okRequest = new k00((byte) 22);
                            okRequest.d = url;
                            okRequest.X("OPTIONS", null);
                            break;
                        }
                        case PATCH: {
                            okRequest = new k00((byte) 22);
                            okRequest.d = url;
                            fle reqBody;
                            if (dn7.b(headerContent, "multipart/form-data")) {
                                o22 boundary = cml.r(MessageFormat.boundary());
                                ArrayList bodyParts = new ArrayList<>();
                                zb9 bodyContentType = yw9.g;
                                if (!bodyContentType.b.equals("multipart")) {
                                    ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                                    return null;
                                }
                                Iterator parts = RequestUtil.entries(null);
                                if (parts.hasNext()) {
                                    throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                                }
                                if (bodyParts.isEmpty()) {
                                    ErrorLogger.error("Multipart body must have at least one part.");
                                    return null;
                                }
                                reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                            } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                                ArrayList names = new ArrayList<>();
                                ArrayList values = RequestUtil.valueList(null);
                                Iterator fields = ((Map) null).entrySet().iterator();
                                if (fields.hasNext()) {
                                    throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                                }
                                reqBody = new h96(names, values);
                            } else {
                                if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                                    if (!headerContent.equals("application/xml")) {
                                        throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                                    }
                                    Logger.warn("xml not currently supported.");
                                    return null;
                                }
                                reqBody = d50.a;
                            }
                            okRequest.Y(reqBody);
                            break;
                        }
                        case POST: {
                            okRequest = new k00((byte) 22);
                            okRequest.d = url;
                            fle reqBody;
                            if (dn7.b(headerContent, "multipart/form-data")) {
                                o22 boundary = cml.r(MessageFormat.boundary());
                                ArrayList bodyParts = new ArrayList<>();
                                zb9 bodyContentType = yw9.g;
                                if (!bodyContentType.b.equals("multipart")) {
                                    ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                                    return null;
                                }
                                Iterator parts = RequestUtil.entries(null);
                                if (parts.hasNext()) {
                                    throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                                }
                                if (bodyParts.isEmpty()) {
                                    ErrorLogger.error("Multipart body must have at least one part.");
                                    return null;
                                }
                                reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                            } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                                ArrayList names = new ArrayList<>();
                                ArrayList values = RequestUtil.valueList(null);
                                Iterator fields = ((Map) null).entrySet().iterator();
                                if (fields.hasNext()) {
                                    throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                                }
                                reqBody = new h96(names, values);
                            } else {
                                if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                                    if (!headerContent.equals("application/xml")) {
                                        throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                                    }
                                    Logger.warn("xml not currently supported.");
                                    return null;
                                }
                                reqBody = d50.a;
                            }
                            okRequest.Z(reqBody);
                            break;
                        }
                        case PUT: {
                            okRequest = new k00((byte) 22);
                            okRequest.d = url;
                            fle reqBody;
                            if (dn7.b(headerContent, "multipart/form-data")) {
                                o22 boundary = cml.r(MessageFormat.boundary());
                                ArrayList bodyParts = new ArrayList<>();
                                zb9 bodyContentType = yw9.g;
                                if (!bodyContentType.b.equals("multipart")) {
                                    ErrorReporter.report(RequestUtil.mismatch("multipart != ", bodyContentType));
                                    return null;
                                }
                                Iterator parts = RequestUtil.entries(null);
                                if (parts.hasNext()) {
                                    throw RequestUtil.unsupportedPart((Map.Entry) parts.next());
                                }
                                if (bodyParts.isEmpty()) {
                                    ErrorLogger.error("Multipart body must have at least one part.");
                                    return null;
                                }
                                reqBody = new yw9(boundary, bodyContentType, zqj.j(bodyParts));
                            } else if (dn7.b(headerContent, "application/x-www-form-urlencoded")) {
                                ArrayList names = new ArrayList<>();
                                ArrayList values = RequestUtil.valueList(null);
                                Iterator fields = ((Map) null).entrySet().iterator();
                                if (fields.hasNext()) {
                                    throw RequestUtil.unsupportedPart((Map.Entry) fields.next());
                                }
                                reqBody = new h96(names, values);
                            } else {
                                if (headerContent != null && (!mog.D(headerContent, "application/", false) || !mog.t(headerContent, "json", false))) {
                                    if (!headerContent.equals("application/xml")) {
                                        throw RequestUtil.unsupportedBody(headerContent, "text/plain", "requestBody currently only supports JSON body, text body, byte body and File body.");
                                    }
                                    Logger.warn("xml not currently supported.");
                                    return null;
                                }
                                reqBody = d50.a;
                            }
                            okRequest.b0(reqBody);
                            break;
                        }
                        default: {
                            Unreachable.fail();
                            return null;
                        }
                    }

                    // Headers are copied into the g00 builder in map order and fixed on
                    // okRequest.q before the request is tagged and wrapped.
                    g00 headerBuilder = new g00((byte) 2);
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        headerBuilder.b(entry.getKey(), entry.getValue());
                    }
                    okRequest.q = vil.e(vil.c(headerBuilder));

                    // The client tag is always attached, and the wallet tag only when walletId is
                    // non-null.
                    okRequest.n0(ClientTag.class, ClientTag.INSTANCE);
                    if (walletId != null) {
                        RequestUtil.tagWallet(walletId, okRequest, WalletTag.class);
                    }

                    ale request = new ale(okRequest);
                    aia client = (aia) apiSettings.getClient();
                    // The integratorApi client executes the request. The response is owned here
                    // until it is closed after classification.
                    hne response = RequestUtil.execute(client, client, request, false);

                    String contentType = hne.r(response, "Content-Type");
                    mne body = response.y;
                    String responseMessage = response.e;
                    ev6 responseHeaders = response.x;
                    int statusCode = response.q;

                    String mediaType = null;
                    if (contentType != null) {
                        // The response media type is derived the same way as for the other
                        // requests: through fog.w0 with ";" and Locale.US lowercasing.
                        mediaType = LocaleUtil.toLowerCase(Locale.US, fog.w0(contentType, ";"), Locale.US);
                    }

                    String emptyMessage = "";
                    ResultBase data;
                    try {
                        // Classification uses the same order as before: response.u3, then
                        // information, then error by response.t3 and ResponseUtil.isClientError,
                        // and only the rest is decoded.
                        if (response.u3) {
                            data = new OkResult(statusCode, responseHeaders.b());
                        } else if (ResponseUtil.isInformation(response)) {
                            data = new OkResult(responseMessage, statusCode, responseHeaders.b());
                        } else if (!response.t3) {
                            if (ResponseUtil.isClientError(response)) {
                                // Client and server error bodies are read into strings before the
                                // response is closed, so the results remain usable afterwards.
                                String errorBody = body != null ? body.O() : null;
                                data = new ClientErrorResult(responseMessage, errorBody, statusCode, responseHeaders.b());
                            } else {
                                String errorBody = body != null ? body.O() : null;
                                data = new ServerErrorResult(responseMessage, errorBody, statusCode, responseHeaders.b());
                            }
                        } else {
                            Object bodyValue = null;
                            // Decoding targets IntegratorService and is skipped when there is no
                            // body or when that type is jfi.
                            if (body != null && !IntegratorService.class.equals(jfi.class)) {
                                if (IntegratorService.class.equals(File.class)) {
                                    String fileName = null;
                                    String disposition = hne.r(response, "Content-Disposition");
                                    if (disposition != null) {
                                        // The file name is taken from Content-Disposition with the
                                        // same pattern, and the replaceAll strips any leading path
                                        // up to the last slash or backslash.
                                        Matcher matcher = Pattern.compile("filename=['\"]?([^'\"\\s]+)['\"]?").matcher(disposition);
                                        if (matcher.find()) {
                                            String found = matcher.group(1);
                                            if (found != null) {
                                                fileName = mog.z(found.replaceAll(".*[/\\\\]", ""), ";", "", false);
                                            }
                                        }
                                    }

                                    String prefix = "download";
                                    String extension;
                                    if (fileName == null) {
                                        extension = "";
                                    } else {
                                        int index = fog.Z(0, fileName, 6, ".");
                                        String name;
                                        if (index == -1) {
                                            name = fileName;
                                            extension = null;
                                        } else {
                                            name = fileName.substring(0, index);
                                            extension = fileName.substring(index);
                                        }
                                        if (name.length() >= 3) {
                                            prefix = name;
                                        }
                                    }

                                    // The temporary file is scheduled for deletion when the JVM
                                    // exits normally, and the body is copied into it with both
                                    // streams handed to i8l.f on failure.
                                    File fileOut = Files.createTempFile(prefix, extension).toFile();
                                    fileOut.deleteOnExit();
                                    InputStream inputStream = body.l();
                                    try {
                                        FileOutputStream outputStream = new FileOutputStream(fileOut);
                                        try {
                                            owk.b(inputStream, outputStream);
                                        } catch (Throwable error) {
                                            i8l.f(outputStream, error);
                                            throw error;
                                        }
                                        outputStream.close();
                                    } catch (Throwable error) {
                                        i8l.f(inputStream, error);
                                        throw error;
                                    }
                                    inputStream.close();
                                    bodyValue = (IntegratorService) (Object) fileOut;
                                } else if (mediaType == null || mog.D(mediaType, "application/", false) && mog.t(mediaType, "json", false)) {
                                    String responseBody;
                                    try {
                                        responseBody = body.O();
                                    } catch (Throwable error) {
                                        i8l.f(body, error);
                                        throw error;
                                    }
                                    body.close();
                                    if (responseBody.length() != 0) {
                                        ps7 json = JsonProvider.get();
                                        // Only a non-empty JSON string is decoded, with the
                                        // IntegratorService serializer wrapped by wsk.e. An empty
                                        // body yields null.
                                        bodyValue = json.c(wsk.e(IntegratorService.Companion.serializer()), responseBody);
                                    }
                                } else if (mediaType.equals("application/octet-stream")) {
                                    byte[] bytes;
                                    try {
                                        bytes = body.r();
                                    } catch (Throwable error) {
                                        i8l.f(body, error);
                                        throw error;
                                    }
                                    body.close();
                                    Object raw = bytes;
                                    // The byte array becomes the value only if it is an instance
                                    // of IntegratorService; otherwise bodyValue stays null.
                                    bodyValue = raw instanceof IntegratorService ? (IntegratorService) raw : null;
                                } else if (mediaType.equals("text/plain")) {
                                    try {
                                        body.O();
                                    } catch (Throwable error) {
                                        i8l.f(body, error);
                                        throw error;
                                    }
                                    body.close();
                                } else {
                                    // Unknown media types stop classification here. The catch
                                    // below hands the response to i8l.f before the exception
                                    // propagates.
                                    throw new UnsupportedOperationException("responseBody currently only supports JSON body, text body and byte body.");
                                }
                            }
                            data = new ApiResult(bodyValue, statusCode, responseHeaders.b());
                        }
                    } catch (Throwable error) {
                        i8l.f(response, error);
                        throw error;
                    }
                    // The response is closed after classification has read every body it needs,
                    // before the result kind is examined.
                    response.close();

                    switch (data.kind) {
                        case Success: {
                            // Returns the decoded IntegratorService, which is null when nothing
                            // was decoded.
                            return (IntegratorService) ((ApiResult) data).value;
                        }
                        case Informational: {
                            Logger.warn("Client does not support Informational responses.");
                            // Informational and Redirection results are not errors here: they log
                            // a warning and return null.
                            return null;
                        }
                        case Redirection: {
                            Logger.warn("Client does not support Redirection responses.");
                            return null;
                        }
                        case ClientError: {
                            ClientErrorResult clientError = (ClientErrorResult) data;
                            String message = clientError.message != null ? clientError.message : emptyMessage;
                            int code = clientError.statusCode;
                            String errorMessage = MessageFormat.format("Client error : ", " ", code, message);
                            // The ClientException carries the status code and the full result, so
                            // callers can reach the error body read above.
                            throw new ClientException(errorMessage, code, data);
                        }
                        case ServerError: {
                            ServerErrorResult serverError = (ServerErrorResult) data;
                            String message = serverError.message != null ? serverError.message : emptyMessage;
                            int code = serverError.statusCode;
                            String errorMessage = StatusMessages.builder(code, "Server error : ", " ", message, " ").append(serverError.body).toString();
                            // The ServerException text ends with the error body, after the code
                            // and the message.
                            throw new ServerException(errorMessage, code, data);
                        }
                        default: {
                            Unreachable.fail();
                            return null;
                        }
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Any throwable from the dispatched branch, checked or unchecked, is rethrown as it is
            // through rethrow.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked. At the call sites T is inferred as
        // RuntimeException, so checked exceptions such as IOException pass through without
        // wrapping or declaration. The declared RuntimeException return type lets callers write
        // throw rethrow(x), so the compiler treats the branch as ending there.
        throw (T) thrown;
    }
}
