package com.garrinix.carbon.seamless.network.service;

import com.garrinix.carbon.seamless.network.model.Manifest;
import com.garrinix.carbon.seamless.network.model.TestConfig;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Used to list and load manifests by name instead of the per-app path in ManifestService.
 */
public interface TestConfigService {

    /**
     * Fetches the test config, which lists the available manifest file names.
     */
    @GET("ad-example/carbon_seamless/iosdebug/manifest_list.json")
    Observable<TestConfig> getTestConfig();

    /**
     * Fetches the manifest from a fully qualified URL.
     */
    @GET
    Observable<Manifest> getManifest(@Url String url);

}
