/*
 * Performs blocking HTTP calls through one shared instance whose static context is used for crash
 * reports. putRequest sends a form-encoded PUT with Apache's DefaultHttpClient and returns the raw
 * body, while sendRequest uses HttpURLConnection and packs the status code and body into a
 * ResponseModel. Both read bodies through readStream. Neither method switches threads, so callers
 * must not run them on the main thread.
 */
package privaza.android.baselib.network;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.ResponseModel;

public class HttpRequester {
    private String logTag = "HttpConnectRequest";
    private static HttpRequester instance = null;

    private static Context appContext;

    private String codeVersionHeader = "Code-Version";


    /**
     * Unlike the connectivity checker, the context is stored as passed, and only on the first
     * call; later arguments are ignored.
     */
    public static HttpRequester getInstance(Context context){
        if(instance == null){
            appContext = context;
            instance = new HttpRequester();
        }

        return instance;
    }

    /**
     * Returns the response body for any status code, since the status is never checked; an unknown
     * host or refused connection yields an empty string silently, and any other failure also
     * yields an empty string after a crash report is started.
     */
    public String putRequest(String restAction, List<NameValuePair> nameValuePairs, String apiKey, String homeapp_id){
        HttpPut httpPut;
        String stringJSONData = "";
        try{
            HttpClient httpClient = new DefaultHttpClient();
            httpPut = new HttpPut(restAction);
            httpPut.setHeader("Api-Key",apiKey);
            httpPut.setHeader("App-Id",homeapp_id);
            httpPut.setHeader("Platform","ANDROID");

            String versionCode = "121";
            httpPut.setHeader(codeVersionHeader,versionCode);

            // The pairs are sent form-encoded in UTF-8, for example name=a&qty=2.
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
            Logger.debug("","Requested URL : "+restAction);
            Logger.debug("","Requested Parameters : "+nameValuePairs.toString());
            httpPut.setEntity(urlEncodedFormEntity);

            HttpResponse httpResponse = httpClient.execute(httpPut);
            stringJSONData = readStream(httpResponse.getEntity().getContent());
        }catch (UnknownHostException e) {
            // unreachable host: an empty response is returned
        }catch (HttpHostConnectException e){
            // connection refused: an empty response is returned
        }
        catch (Exception e){
            new CrashReportTask(appContext, e, homeapp_id, apiKey, "").execute();
        }
        return stringJSONData;
    }

    /**
     * Joins the lines with no separator, so a body of "a\nb" comes back as "ab". On an IOException
     * the text read so far is returned, and closing the reader also closes the given stream.
     */
    public String readStream(InputStream inputStream) {
        String str = null;
        StringBuffer script_data = new StringBuffer("");
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String nextLine = "";
            while ((nextLine = bufferedReader.readLine()) != null) {
                script_data.append(nextLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        str = script_data.toString();
        return str;
    }

    /**
     * type becomes Content-Type and authorization is sent verbatim, each only when non-empty;
     * headers are added on top and must not be null, because a null map or a null value throws
     * inside the try and makes the method return null.
     */
    public ResponseModel sendRequest(String reqURL, String type, String method,
                                     String authorization, String data, ContentValues headers) {
        Logger.debug("appdebug","request_type "+ method);
        Logger.debug("appdebug","URL "+ reqURL);

        if (!TextUtils.isEmpty(data)){
            Logger.debug("appdebug","Data "+data);
        }

        if (!TextUtils.isEmpty(authorization)){
            Logger.debug("appdebug","Authorization header set");
        }

        ResponseModel responseModel = null;
        try {
            responseModel = new ResponseModel();
            URL url = null;
            URLConnection urlConnection = null;


            url = new URL(reqURL);
            urlConnection = url.openConnection();
            HttpURLConnection connection = null;
            connection = (HttpURLConnection) urlConnection;
            // Seven seconds for connecting and seven for each read; a timeout in either lands in
            // the SocketTimeoutException branch.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            connection.setDoOutput(!TextUtils.isEmpty(data));

            if (!TextUtils.isEmpty(type)){
                connection.setRequestProperty("Content-Type", type);
            }

            if (!TextUtils.isEmpty(authorization)){
                connection.setRequestProperty("Authorization", authorization);
            }
            connection.setRequestMethod(method);

            Set<String> keys = headers.keySet();
            Iterator<String> valuesIt = keys.iterator();
            while (valuesIt.hasNext()){
                String key = valuesIt.next();
                Object value = headers.get(key);
                connection.addRequestProperty(key,value.toString());
            }

            DataOutputStream wr = null;
            if (!TextUtils.isEmpty(data)){
                wr = new DataOutputStream(connection.getOutputStream());
                // Four bytes, CR LF CR LF, are appended after the data and are sent as part of the
                // body.
                wr.writeBytes(data + "\r\n\r\n");
            }

            // This call completes the request and waits for the status line.
            int response_code = connection.getResponseCode();
            Logger.debug("appdebug","response_code "+ response_code);
            responseModel.setResponse_code(response_code);
            InputStream inputStream = null;
            // For 4xx and 5xx codes the body comes from the error stream, which can be null; in
            // that case the response text is empty.
            if (response_code >= 400) {
                inputStream = connection.getErrorStream();
            }else {
                inputStream = connection.getInputStream();
            }

            String response = inputStream != null ? readStream(inputStream) : "";
            responseModel.setResponse(response);

            if (wr != null){
                wr.flush();
                wr.close();
            }

        } catch (SocketTimeoutException se){
            // A timeout is reported as status 408 with an empty body rather than as null, so
            // callers can tell it apart from other failures.
            Logger.debug("appdebug","SocketTimeout");
            responseModel = new ResponseModel();
            responseModel.setResponse_code(408);
            responseModel.setResponse("");
            return responseModel;
        }
        catch (Exception e) {
            // Every other failure, including a malformed URL or a non-HTTP connection, returns
            // null, so callers must check for null before reading the model.
            new CrashReportTask(appContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
            return null;
        }
        return responseModel;
    }

}
