/*
 * Lets an object carry a flag marking whether its visibility is observed.
 */
package com.garrinix.carbon.seamless.utils;

public interface VisibilityObservable {

    boolean isVisibilityObserved();

    void setVisibilityObserved(boolean visibilityObserved);

}
