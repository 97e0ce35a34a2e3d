package com.garrinix.carbon.core;

/**
 * Base of the article detail screens: each article page brings its own toolbar, so the activity
 * adds nothing to the detail base.
 */
public abstract class CarbonBaseArticleDetailActivity extends CarbonBaseDetailActivity {
}
