// Stand-in for comScore analytics: the client configurations added.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {
    private final List<ClientConfiguration> clients = new ArrayList<>();

    Configuration() {
    }

    public void addClient(ClientConfiguration client) {
        clients.add(client);
    }

    public PublisherConfiguration getPublisherConfiguration(String publisherId) {
        for (ClientConfiguration client : clients) {
            if (client instanceof PublisherConfiguration && ((PublisherConfiguration) client).publisherId.equals(publisherId)) {
                return (PublisherConfiguration) client;
            }
        }
        return null;
    }
}
