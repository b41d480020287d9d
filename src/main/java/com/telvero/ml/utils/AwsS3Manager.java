/*
 * Lazily creates one set of AWS credentials, one AmazonS3Client and one TransferUtility, and
 * caches them in static fields. getTransferUtility builds on getS3Client, which builds on
 * createCredentials. The first call to either public method therefore creates everything below it,
 * and later calls reuse the same objects.
 */
package com.telvero.ml.utils;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

public class AwsS3Manager {

    private static BasicAWSCredentials credentials;
    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;

    private static BasicAWSCredentials createCredentials() {
        if (credentials == null) {
            // Both keys are decoded from hex through HexDecoder, only on the first call while
            // credentials is still null.
            String accessKey = HexDecoder.getInstance().hexToString("414b49414a54565945595558494734544c505551");
            String secretKey = HexDecoder.getInstance().hexToString("764bf417bc0554f0d61820099fef231b66a4c9b3992035fd76d40ec306e71f060e158804a212f783");
            credentials = new BasicAWSCredentials(accessKey, secretKey);
        }

        return credentials;
    }

    public static AmazonS3Client getS3Client() {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(
                    createCredentials()
            );
        }
        return s3Client;
    }

    public static TransferUtility getTransferUtility(final Context context) {
        if (transferUtility == null) {
            // Only the context passed on the first call is used; later calls return the cached
            // utility whatever they pass. The application context is stored, so the static field
            // holds no activity.
            transferUtility = TransferUtility.builder()
                    .context(context.getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(getS3Client())
                    .build();
        }
        return transferUtility;
    }

}
