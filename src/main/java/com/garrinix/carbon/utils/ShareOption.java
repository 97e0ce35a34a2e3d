/*
 * Lists the share targets, each pairing the id of its view with its icon drawable. getId returns
 * that view id, not the ordinal, and only the constructor sets the fields.
 */
package com.garrinix.carbon.utils;

import com.garrinix.carbon.R;

public enum ShareOption {
    FACEBOOK(R.id.carbon_article_share_facebook, R.drawable.carbon_article_share_ic_facebook),
    TWITTER(R.id.carbon_article_share_twitter, R.drawable.carbon_article_share_ic_twitter),
    BIP(R.id.carbon_article_share_bip, R.drawable.carbon_article_share_ic_bip),
    GOOGLEPLUS(R.id.carbon_article_share_googleplus, R.drawable.carbon_article_share_ic_googleplus),
    WHATSAPP(R.id.carbon_article_share_whatsapp, R.drawable.carbon_article_share_ic_whatsapp),
    PINTEREST(R.id.carbon_article_share_pinterest, R.drawable.carbon_article_share_ic_pinterest);
    private int viewId;
    private int drawableRes;

    ShareOption(int viewId, int drawableRes) {
        this.viewId = viewId;
        this.drawableRes = drawableRes;
    }

    public final int getId() {
        return viewId;
    }

    public final int getDrawableRes() {
        return drawableRes;
    }
}
