/*
 * Stand-in for the wearable API's entry point. It stands for the link to the paired device: it knows the peer nodes that a
 * test's or a run's own call pairs (none by default) and keeps, per node, the messages sent to it, for that caller to hand
 * to the other program's listener service. A call on a client that isn't connected, or to an unknown node, fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Wearable {

    public static final Api API = new Api("Wearable.API");

    private static final String LOCAL_NODE_ID = "local";
    private static final Link LINK = new Link();

    public static final NodeApi NodeApi = LINK;
    public static final MessageApi MessageApi = LINK;

    private Wearable() {
    }

    /** Pairs a peer node with this device. */
    public static void pairNode(String nodeId) {
        LINK.pair(nodeId);
    }

    /** Unpairs every peer node and drops the messages kept for them. */
    public static void unpairAll() {
        LINK.clear();
    }

    /** Returns and forgets the messages sent to a paired node, oldest first. */
    public static List<MessageEvent> takeMessages(String nodeId) {
        return LINK.take(nodeId);
    }

    private static final class Link implements NodeApi, MessageApi {

        private final Map<String, List<MessageEvent>> mNodes = new LinkedHashMap<>();

        synchronized void pair(String nodeId) {
            if (!mNodes.containsKey(nodeId)) {
                mNodes.put(nodeId, new ArrayList<MessageEvent>());
            }
        }

        synchronized void clear() {
            mNodes.clear();
        }

        synchronized List<MessageEvent> take(String nodeId) {
            final List<MessageEvent> messages = mNodes.get(nodeId);
            final List<MessageEvent> result = new ArrayList<>();
            if (messages != null) {
                result.addAll(messages);
                messages.clear();
            }
            return result;
        }

        @Override
        public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
            final Status status = check(client);
            return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult() {
                @Override
                public Node getNode() {
                    return node(LOCAL_NODE_ID);
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public synchronized PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final Status status = check(client);
            final List<Node> nodes = new ArrayList<>();
            for (String id : mNodes.keySet()) {
                nodes.add(node(id));
            }
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public synchronized PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, final String path, byte[] data) {
            Status status = check(client);
            if (status.isSuccess()) {
                final List<MessageEvent> messages = mNodes.get(nodeId);
                if (messages == null) {
                    status = new Status(Status.ERROR, "Unknown node: " + nodeId);
                } else {
                    final byte[] bytes = data == null ? null : data.clone();
                    messages.add(new MessageEvent() {
                        @Override
                        public String getPath() {
                            return path;
                        }

                        @Override
                        public byte[] getData() {
                            return bytes;
                        }
                    });
                }
            }
            return new PendingResult<SendMessageResult>(result(status));
        }

        private static Status check(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return new Status(Status.ERROR, "GoogleApiClient is not connected.");
            }
            return new Status(Status.SUCCESS, null);
        }

        private static SendMessageResult result(final Status status) {
            return new SendMessageResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        private static Node node(final String id) {
            return new Node() {
                @Override
                public String getId() {
                    return id;
                }
            };
        }
    }
}
