/*
 * Working replacement for the AWS endpoints that the AWS SDK calls (they can't be reached here):
 * Cognito identity (GetId, GetCredentialsForIdentity; JSON 1.1) and SNS (CreatePlatformEndpoint,
 * Subscribe, Unsubscribe; the query protocol's XML). Served by StubServers for the hosts
 * cognito-identity.<region>.amazonaws.com and sns.<region>.amazonaws.com. State in memory;
 * identities, credentials and ARNs are made from the requests.
 */
package stubserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class AwsStub {
    private static final String SNS_XMLNS = "http://sns.amazonaws.com/doc/2010-03-31/";

    private final Map<String, String> identities = new HashMap<>(); // identity id -> pool id
    private final Map<String, String> endpoints = new HashMap<>(); // app ARN + token -> endpoint ARN
    private final Map<String, String> subscriptions = new LinkedHashMap<>(); // subscription ARN -> topic ARN

    synchronized Map<String, String> subscriptions() {
        return new LinkedHashMap<>(subscriptions);
    }

    synchronized StubServers.Reply cognito(String target, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String json = "application/x-amz-json-1.1";
        if ("AWSCognitoIdentityService.GetId".equals(target)) {
            String pool = request.getString("IdentityPoolId");
            String identityId = pool.substring(0, pool.indexOf(':') + 1) + UUID.randomUUID();
            identities.put(identityId, pool);
            return new StubServers.Reply(200, json, new JSONObject().put("IdentityId", identityId).toString());
        }
        if ("AWSCognitoIdentityService.GetCredentialsForIdentity".equals(target)) {
            String identityId = request.getString("IdentityId");
            if (!identities.containsKey(identityId)) {
                return new StubServers.Reply(400, json, new JSONObject().put("__type", "ResourceNotFoundException")
                        .put("message", "Identity '" + identityId + "' not found.").toString());
            }
            // Unlike Cognito, which returns working temporary AWS credentials, these are random
            // values.
            JSONObject credentials = new JSONObject()
                    .put("AccessKeyId", "ASIA" + Integer.toHexString(identityId.hashCode()).toUpperCase())
                    .put("SecretKey", UUID.randomUUID().toString())
                    .put("SessionToken", UUID.randomUUID().toString())
                    .put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            return new StubServers.Reply(200, json, new JSONObject().put("IdentityId", identityId)
                    .put("Credentials", credentials).toString());
        }
        return new StubServers.Reply(400, json, new JSONObject().put("__type", "UnknownOperationException").toString());
    }

    synchronized StubServers.Reply sns(Map<String, String> params) {
        String action = params.getOrDefault("Action", "");
        switch (action) {
            case "CreatePlatformEndpoint": {
                if (params.getOrDefault("Token", "").isEmpty()) {
                    return snsError(400, "InvalidParameter", "Invalid parameter: Token must not be empty");
                }
                String app = params.get("PlatformApplicationArn");
                // This stub does not check whether the PlatformApplicationArn names an existing
                // application, whereas SNS fails for an unknown application.
                String endpoint = endpoints.computeIfAbsent(app + "\n" + params.get("Token"), key ->
                        app.replace(":app/", ":endpoint/") + "/" + UUID.nameUUIDFromBytes(key.getBytes()));
                return snsOk(action, "<EndpointArn>" + endpoint + "</EndpointArn>");
            }
            case "Subscribe": {
                if (params.getOrDefault("TopicArn", "").isEmpty()) {
                    return snsError(400, "InvalidParameter", "Invalid parameter: TopicArn must not be empty");
                }
                // Any non-empty TopicArn is accepted and Protocol is never read, whereas SNS
                // rejects a topic that does not exist.
                if (!endpoints.containsValue(params.get("Endpoint"))) {
                    return snsError(404, "NotFound", "Endpoint does not exist");
                }
                String topic = params.get("TopicArn");
                String subscription = topic + ":" + UUID.randomUUID();
                subscriptions.put(subscription, topic);
                return snsOk(action, "<SubscriptionArn>" + subscription + "</SubscriptionArn>");
            }
            case "Unsubscribe":
                if (subscriptions.remove(params.get("SubscriptionArn")) == null) {
                    return snsError(404, "NotFound", "Subscription does not exist");
                }
                return snsOk(action, null);
            default:
                return snsError(400, "InvalidAction", "The action " + action + " is not valid for this endpoint.");
        }
    }

    private static StubServers.Reply snsOk(String action, String result) {
        String body = "<" + action + "Response xmlns=\"" + SNS_XMLNS + "\">"
                + (result == null ? "" : "<" + action + "Result>" + result + "</" + action + "Result>")
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>"
                + "</" + action + "Response>";
        return new StubServers.Reply(200, "text/xml", body);
    }

    private static StubServers.Reply snsError(int status, String code, String message) {
        String body = "<ErrorResponse xmlns=\"" + SNS_XMLNS + "\"><Error><Type>Sender</Type><Code>" + code
                + "</Code><Message>" + message + "</Message></Error><RequestId>" + UUID.randomUUID()
                + "</RequestId></ErrorResponse>";
        return new StubServers.Reply(status, "text/xml", body);
    }
}
