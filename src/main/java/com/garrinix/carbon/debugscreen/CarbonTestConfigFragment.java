/*
 * Manifests tab: lists test configurations fetched from the test config service, and on a tap
 * saves the chosen entry's URL through TestConfig.save and restarts the app. The fetch is
 * subscribed on RxJava's io scheduler and delivered on the main thread. It fills urlNameList,
 * which the ArrayAdapter displays. testDataList and urlNameList line up by index, so a row's
 * position selects its URL. Errors and completion are ignored, so a failed fetch leaves the list
 * empty.
 */
package com.garrinix.carbon.debugscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.seamless.network.model.TestConfig;
import com.garrinix.carbon.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public final class CarbonTestConfigFragment extends Fragment {
    private List<TestConfig.TestData> testDataList = new ArrayList<>();
    private List<String> urlNameList = new ArrayList<>();

    public static CarbonTestConfigFragment newInstance() {
        return new CarbonTestConfigFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView testConfigListView = new ListView(getContext());
        testConfigListView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        testConfigListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before any data has arrived do nothing.
                if (testDataList.isEmpty()) return;
                String url = testDataList.get(position).getUrl();
                restartApplication(url);
            }
        });
        return testConfigListView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, urlNameList);
        ((ListView) view).setAdapter(adapter);
        fetchTestConfig(adapter);
    }

    private void fetchTestConfig(final ArrayAdapter<String> adapter) {
        CarbonApp.getInstance()
                .getSeamlessNetworkManager()
                .getTestConfigService()
                .getTestConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TestConfig>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TestConfig testConfig) {
                        testDataList = testConfig.getDataList();
                        for (TestConfig.TestData testData : testDataList) {
                            // Names are appended in the order of testDataList, so row i maps to
                            // entry i.
                            urlNameList.add(testData.getName());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void restartApplication(String manifestUrl) {
        TestConfig.save(manifestUrl);
        AppUtils.restart(getActivity(), 500);
    }
}
