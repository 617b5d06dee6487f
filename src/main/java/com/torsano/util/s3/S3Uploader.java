/*
 * Uploads a file to an S3 bucket with one HTTP PUT signed from temporary credentials. upload
 * stamps the current GMT time, and putObject builds the request through buildPutRequest, which
 * signs a canonical string with HMAC-SHA1 using the secret key. A 403 reply that carries a Date
 * header triggers one more attempt signed with that server date. Every other failure becomes a
 * RuntimeException.
 */
package com.torsano.util.s3;

import com.torsano.ApiManager;
import android.text.TextUtils;

import com.torsano.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

public class S3Uploader {
    private static final String logTag = S3Uploader.class.getSimpleName();

    /**
     * The credentials are fixed at construction: the access key goes into the Authorization
     * header, the secret key only keys the HMAC, and the security token is sent both as a header
     * and inside the signed string.
     */
    private final String accessKey;
    private final String secretKey;
    private final String securityToken;

    public S3Uploader(String accessKey, String secretKey, String securityToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.securityToken = securityToken;
    }

    private static String formatDate(Date date) {
        // US locale and the GMT zone keep the day and month names and the time the same on any
        // device; the zone name is appended as literal text, not formatted.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date) + "GMT";
    }

    public void upload(String bucketName, String objectName, File file, String fileContentType) {
        putObject(bucketName, objectName, file, fileContentType, formatDate(new Date()), true);
    }

    private void putObject(String bucketName, String objectName, File file, String fileContentType,
                        String dateString, boolean doAllowRetry) {
        Request putRequest =
                buildPutRequest(bucketName, objectName, file, fileContentType, dateString);

        // A fresh client with 5-second connect and read timeouts is built for each attempt.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        try (Response res = client.newCall(putRequest).execute()) {

            Logger.logDebug(logTag, "response code: " + res.code() + ", msg: " + res.message());

            if (res.code() != 200) {
                // Only a 403 on the first attempt is retried, and the retry passes false, so at
                // most two requests are made.
                if (res.code() != 403 || !doAllowRetry) {
                    throw new RuntimeException("Put failed. " + res);
                }

                String resDateString = res.header("Date");
                if (TextUtils.isEmpty(resDateString)) {
                    throw new RuntimeException("Put failed. " + res);
                }

                // Signing again with the server's own Date lets a device whose clock differs from
                // the server's succeed on the second try.
                putObject(bucketName, objectName, file, fileContentType, resDateString, false);
            }
        } catch (IOException e) {
            // Network failures also leave unchecked, so upload declares no exceptions.
            throw new RuntimeException(e);
        }
    }

    private Request buildPutRequest(String bucketName, String objectName, File file,
                                    String fileContentType, String dateString) {
        return new Request.Builder()
                .url(ApiManager.backendUrl("http://" + bucketName + ".s3.amazonaws.com/" + objectName, "/s3/" + bucketName + "/" + objectName))
                .header("Date", dateString)
                .header("x-amz-security-token", securityToken)
                .header("Authorization", buildAuthorization(fileContentType, dateString, bucketName, objectName))
                .put(RequestBody.create(MediaType.parse(fileContentType), file))
                .build();
    }

    /* Build authorization string. */
    private String buildAuthorization(String fileContentType, String dateString,
                                      String bucketName, String objectName) {
        String stringToSign = buildStringToSign(fileContentType, dateString, bucketName, objectName);

        // buildStringToSign returns the Base64 signature rather than the string itself, so the
        // header reads AWS, the access key, a colon and that signature.
        return "AWS " + accessKey + ":" + stringToSign;
    }

    /* Build the string to sign and return its signature. */
    private String buildStringToSign(String fileContentType, String dateString,
                                     String bucketName, String objectName) {

        StringBuilder sb = new StringBuilder();
        // The order of these lines and their values must match the request actually sent, since
        // any difference changes the signature: method, an empty line, content type, the Date
        // value, the security token header, then /bucket/object.
        sb.append("PUT").append("\n");
        sb.append("").append("\n");
        sb.append(fileContentType).append("\n");
        sb.append(dateString).append("\n");
        sb.append("x-amz-security-token").append(":").append(securityToken).append("\n");
        sb.append('/').append(bucketName).append('/').append(objectName);

        return hmacSha1(sb.toString());
    }

    /* Sign using HMAC-SHA1. */
    private String hmacSha1(String data) {
        try {
            byte[] dataBytes = data.getBytes("UTF-8");
            byte[] keyBytes = secretKey.getBytes("UTF-8");

            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(dataBytes);

            // The raw 20-byte HMAC-SHA1 digest is Base64-encoded so it can go into a header.
            return new String(Base64.encodeBase64(rawHmac));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("UTF-8 is unsupported!", ex);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException("Exception during HmacSHA1");
        }
    }
}
