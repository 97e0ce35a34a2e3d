package com.garrinix.carbon.seamless.network.model;

import com.google.gson.a.c_2;

import java.util.List;

import rx.c.d_2;
import rx.e.a_2;
import rx.e_2;

/**
 * Shared by display and video containers; the JSON key is "adCategory" though it holds a list.
 */
public abstract class BaseAdContainer {

    @c_2("adCategory")
    private List<String> adCategories;

    public List<String> getAdCategories() {
        return adCategories;
    }

    /**
     * Case-insensitive match, so "Default" matches "default"; adCategories must not be null.
     */
    public boolean containsCategory(final String category) {
        return a_2.b(e_2.a(adCategories).a(new d_2<String, Boolean>() {
            @Override
            public Boolean call(final String adCategory) {
                return adCategory.equalsIgnoreCase(category);
            }
        }).b(new d_2<String, e_2<Boolean>>() {
            @Override
            public e_2<Boolean> call(final String adCategory) {
                return e_2.ah(true);
            }
        })).ap(false);
    }
}
