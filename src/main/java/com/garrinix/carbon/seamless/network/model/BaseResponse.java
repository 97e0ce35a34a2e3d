package com.garrinix.carbon.seamless.network.model;

/**
 * Common base of the seamless responses; their own fields carry the content.
 */
public class BaseResponse {
}
