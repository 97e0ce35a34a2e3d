package selsano.view.model.response;

import com.garrinix.carbon.network.model.CarbonPushInterface;

import selsano.view.model.GsonParcelable;

/**
 * An opened notification: title and body from the payload, id and type from its additional data.
 */
public final class Push extends GsonParcelable implements CarbonPushInterface {

    public static final Creator<Push> CREATOR = creator(Push.class);

    /**
     * There are no annotations or setters: Gson fills these by field name, which in practice means
     * from a parcel.
     */
    private String id;
    private String title;
    private String body;
    private String type;

    @Override public String getId() {
        return id;
    }

    @Override public String getTitle() {
        return title;
    }

    @Override public String getBody() {
        return body;
    }

    @Override public String getType() {
        return type;
    }
}
