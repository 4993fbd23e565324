/*
 * Registers an FCM token with Amazon SNS and subscribes it to a topic chosen by language. The
 * constructor builds an SNS client for the AP_NORTHEAST_2 region using Cognito credentials from a
 * pool id resource. languageType is the entry point: when the stored language differs from lang,
 * or no ARN is stored, it unsubscribes any stored ARN, saves the language and calls
 * createEndpoint. createEndpoint creates a platform endpoint and passes its ARN to subscribeTopic.
 * subscribeTopic stores the resulting subscription ARN, which unsubscribeTopic later takes.
 */
package com.mt.starpoll.utils;

import android.content.Context;
import android.content.res.Resources;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.mt.starpoll.R;

public class AwsSNSHelper {

    private final String TAG = "AwsSNSHelper";

    private Context context;

    private AmazonSNS snsClient;

    /**
     * Codes accepted by langTopicAnr; each index matches one branch of its if-chain.
     */
    private final String[] languageType = {"KOR", "VNM", "JPN", "CHN", "ENG"};

    public AwsSNSHelper(Context context) {
        this.context = context;

        Resources res = context.getResources();
        CognitoCachingCredentialsProvider cognitoProvider =
                new CognitoCachingCredentialsProvider(context, res.getString(R.string.korCongnitoPoolId),
                        Regions.AP_NORTHEAST_2);

        snsClient = new AmazonSNSClient(cognitoProvider);
        snsClient.setRegion(Region.getRegion(Regions.AP_NORTHEAST_2));
    }

    /**
     * The SNS calls below are blocking network requests, so this must run off the Android main
     * thread.
     */
    public void languageType(String fcm_token, String lang) {

        String eArn = SharedPreferencesHelper.getEndpointArn(context);
        // Example: stored "KOR" and lang "JPN" unsubscribes, stores "JPN" and subscribes to the
        // JPN topic. Stored "KOR", lang "KOR" and a non-empty ARN does nothing.
        if (!SharedPreferencesHelper.getLanguage(context).equals(lang) || eArn.equals("")) {
            //SharedPreferences에 저장된 endpointArn값이 있으면 구독 해지
            if (!eArn.equals("")) {
                unsubscribeTopic(eArn);
            }
            // The language is saved before the SNS calls run, while the stored ARN changes only
            // when subscribeTopic completes.
            SharedPreferencesHelper.setLanguage(context, lang);
            createEndpoint(fcm_token, lang);
        }
    }

    public void createEndpoint(String fcm_token, String lang) {
        Resources res = context.getResources();
        try {
            String endpointArn;
            CreatePlatformEndpointRequest platEndpointRequest =
                    new CreatePlatformEndpointRequest().withToken(fcm_token)
                            .withPlatformApplicationArn(res.getString(R.string.korPlatformArn));
            CreatePlatformEndpointResult platEndpointResult =
                    snsClient.createPlatformEndpoint(platEndpointRequest);
            endpointArn = platEndpointResult.getEndpointArn();

            // An unrecognised lang yields "" from langTopicAnr, and that empty topic ARN is passed
            // to subscribe as is.
            subscribeTopic(endpointArn, langTopicAnr(lang));

        } catch (AmazonServiceException e) {
            // Only AmazonServiceException is caught here, including ones thrown by subscribeTopic.
            // Client-side AmazonClientException, such as network failures, propagates to the
            // caller.
            CLog.e("CreateEndPoint", e.getErrorMessage());
        }
    }

    /**
     * Protocol "application" targets the mobile platform endpoint created in createEndpoint.
     */
    private void subscribeTopic(String endpointArn, String topic) {
        SubscribeRequest subscribeRequest =
                new SubscribeRequest().withProtocol("application").withEndpoint(endpointArn)
                        .withTopicArn(topic);
        SubscribeResult subscribeResponse = snsClient.subscribe(subscribeRequest);

        String subscriptionArn = subscribeResponse.getSubscriptionArn();

        // Saves the subscription ARN under the endpointArn preference; languageType reads it back
        // to unsubscribe.
        SharedPreferencesHelper.setEndpointArn(context, subscriptionArn);
        CLog.d(TAG, subscriptionArn);
    }

    /**
     * Service errors are logged and swallowed, so languageType goes on to create a new
     * subscription even if removing the old one fails.
     */
    public void unsubscribeTopic(String subscriptionArn) {
        try {
            snsClient.unsubscribe(subscriptionArn);
        } catch (AmazonServiceException e) {
            CLog.e(TAG, e.getLocalizedMessage());
        }
    }


    /**
     * Compares case-sensitively against languageType and returns "" for any other code.
     */
    private String langTopicAnr(String lang) {
        Resources res = context.getResources();

        if (lang.equals(languageType[0])) {
            //한국어

            return res.getString(R.string.korTopicArn);
        } else if (lang.equals(languageType[1])) {
            //베트남어

            return res.getString(R.string.vnmTopicArn);
        } else if (lang.equals(languageType[2])) {
            //일본어
            return res.getString(R.string.jpnTopicArn);
        } else if (lang.equals(languageType[3])) {
            //중국어
            return res.getString(R.string.chnTopicArn);
        } else if (lang.equals(languageType[4])) {
            //영어

            return res.getString(R.string.engTopicArn);
        }
        return "";
    }
}
