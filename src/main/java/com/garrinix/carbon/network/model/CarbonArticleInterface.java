/*
 * Feed item extended with a date, content text and a URL.
 */
package com.garrinix.carbon.network.model;

import java.util.Date;

public interface CarbonArticleInterface extends CarbonFeedInterface {

    Date getDate();

    String getContent();

    String getUrl();
}
