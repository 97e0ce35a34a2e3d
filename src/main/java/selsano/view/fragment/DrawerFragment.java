/*
 * Builds the navigation drawer: an expandable menu whose second and third groups are filled from
 * side requests, plus a fixed header and a footer of settings, about and social links.
 * fetchMenuItems starts a chain on the main thread in which each response triggers the next
 * request: series list, then program guide list, then competitions, then the main menu, whose
 * result reaches onResponse. The chain shares seriesItems, programGuideItems and the fetching
 * flag. Every request is held in one CompositeSubscription, which onDestroy cancels. Selection
 * clearing arrives as a ClearDrawerSelectionEvent and is done at once or deferred until an adapter
 * is attached.
 */
package selsano.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrinix.carbon.activity.CarbonMainActivity;
import com.garrinix.carbon.adapter.CarbonExpandableDrawerAdapter;
import com.garrinix.carbon.fragment.CarbonExpandableDrawerFragment;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.utils.LinkingUtils;

import java.util.ArrayList;
import java.util.List;

import selsano.view.R;
import selsano.view.adapter.DrawerMenuAdapter;
import selsano.view.activity.AboutActivity;
import selsano.view.activity.SettingsActivity;
import selsano.view.core.SelsanoApp;
import selsano.view.misc.ClearDrawerSelectionEvent;
import selsano.view.model.raw.Ancestor;
import selsano.view.model.response.Competition;
import selsano.view.model.response.MenuItem;
import selsano.view.model.response.SubMenuItem;
import selsano.view.util.FeedQueryBuilder;

import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class DrawerFragment extends CarbonExpandableDrawerFragment implements View.OnClickListener {

    /**
     * Filled by the second side response; onResponse hands it to the third top-level menu entry.
     */
    private List<SubMenuItem> programGuideItems;
    /**
     * Null means the chain is waiting for its first response, and subMenuSubscriber uses that to
     * tell the series response from the program guide one. Competition entries are later inserted
     * into this same list in place.
     */
    List<SubMenuItem> seriesItems;
    boolean fetching;
    /**
     * Kept so onEvent can clear the selection on the live adapter; null until createListAdapter
     * runs.
     */
    private DrawerMenuAdapter drawerAdapter;
    /**
     * Set to false when the clear event arrives before the adapter exists, so the selection is
     * cleared once the adapter is attached.
     */
    private boolean keepSelectionOnAttach = true;
    /** The chain's requests, unsubscribed when the fragment is destroyed. */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @SuppressWarnings("unchecked")
    @Override protected CarbonExpandableDrawerAdapter createListAdapter(List menuItems) {
        //noinspection unchecked
        drawerAdapter = new DrawerMenuAdapter(getActivity(), menuItems);
        return drawerAdapter;
    }

    @Override protected void setListAdapter(CarbonExpandableDrawerAdapter listAdapter) {
        // The cast relies on createListAdapter producing a DrawerMenuAdapter; any other adapter
        // type would throw ClassCastException.
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) listAdapter;
        super.setListAdapter(adapter);

        // Applies a clear that arrived while no adapter existed. The flag is never set back to
        // true, so every later attach through here also clears.
        if (!keepSelectionOnAttach) {
            adapter.clearSelectedFlags(adapter.getMenuItems());
            adapter.notifyDataSetChanged();
        }
    }

    public static DrawerFragment newDrawer() {
        return new DrawerFragment();
    }

    /**
     * Puts the given items in the arguments under "menu_items"; newDrawer leaves the arguments
     * unset.
     */
    public static DrawerFragment newDrawerWithMenuItems(ArrayList<? extends CarbonMenuInterface> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("menu_items", items);
        DrawerFragment fragment = new DrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected void fetchMenuItems() {
        // Prevents a second chain from starting while one runs. The flag is reset only in the
        // error callbacks, so after a successful chain later calls do nothing. A new chain starts
        // again from the series list.
        if (!fetching) {
            fetching = true;
            // Reset so the first response of this chain is taken as the series list rather than as
            // program guide items.
            seriesItems = null;

            String url = new FeedQueryBuilder(getString(R.string.series_programs_start_url))
                    .filterBySeries()
                    .setOrdered(true)
                    .setSelectFields(false)
                    .build();

            // The call runs on the io scheduler and its result is delivered on the main thread, so
            // all chain state is read and written on that one thread.
            subscriptions.add(SelsanoApp.getApp().obtainNetworkManager()
                    .getMenuApi()
                    .getMenuExtraItem(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(subMenuSubscriber()));
        }
    }

    /**
     * Returns a fresh subscriber for each side request. The series and program guide requests both
     * use it, and the branch taken depends only on whether seriesItems is still null. A failure
     * ends the chain without touching either list.
     */
    private Subscriber<List<SubMenuItem>> subMenuSubscriber() {
        return new Subscriber<List<SubMenuItem>>() {
            @Override public void onCompleted() {
            }

            @Override public void onError(Throwable e) {
                fetching = false;
            }

            @Override public void onNext(final List<SubMenuItem> subMenuItems) {
                // First response fills the series list, the second one the next group, then competitions follow
                if (seriesItems == null) {
                    seriesItems = subMenuItems;

                    String url = new FeedQueryBuilder(getString(R.string.series_programs_start_url))
                            .filterByProgramGuide()
                            .setOrdered(true)
                            .setSelectFields(false)
                            .build();

                    subscriptions.add(SelsanoApp.getApp().obtainNetworkManager()
                            .getMenuApi()
                            .getMenuExtraItem(url)
                            .subscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(subMenuSubscriber()));

                } else {
                    programGuideItems = subMenuItems;

                    subscriptions.add(SelsanoApp.getApp().obtainNetworkManager()
                            .getMenuApi()
                            .getCompetitionItem(new FeedQueryBuilder(getString(R.string.competition_start_url))
                                    .filterByContest()
                                    .setSelectFields(true)
                                    .setOrdered(false).build())
                            .subscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<List<Competition>>() {

                                @Override public void onCompleted() {
                                }

                                @Override public void onError(Throwable e) {
                                    fetching = false;
                                }

                                // Runs on the main thread. The main menu request is started first,
                                // but its result is also delivered through the main thread, so
                                // onResponse cannot run before this method, including the merge
                                // below, has finished.
                                @Override public void onNext(List<Competition> competitions) {

                                    subscriptions.add(SelsanoApp.getApp().obtainNetworkManager()
                                            .getMenuApi()
                                            .getMenuItems(getString(R.string.menu_url))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                            .doOnError(new Action1<Throwable>() {
                                                @Override public void call(Throwable e) {
                                                    fetching = false;
                                                }
                                            })
                                            .subscribe(menuItemListSubscriber()));

                                    // Place each competition right after the series it belongs to
                                    for (int i = 0; i < seriesItems.size(); i++) {
                                        for (int j = 0; j < competitions.size(); j++) {
                                            for (int k = 0; k < competitions.get(j).getAncestorList().size(); k++) {
                                                Ancestor ancestor = competitions.get(j).getAncestorList().get(k);
                                                // Ids are compared ignoring case, and getId on a
                                                // series entry must not be null.
                                                if (seriesItems.get(i).getId().equalsIgnoreCase(ancestor.getId())) {
                                                    SubMenuItem item = new SubMenuItem();
                                                    item.setTitle(competitions.get(j).getTitle());
                                                    item.setId(competitions.get(j).getId());
                                                    item.setContentType(getString(R.string.competition_title));
                                                    seriesItems.add(i + 1, item);
                                                }
                                            }
                                        }
                                    }
                                }
                            }));
                }
            }
        };
    }

    @Override public void onDestroy() {
        // Cancels every request still in flight, so no chain callback, each of which calls
        // getString, runs on a destroyed fragment. Anything added to a CompositeSubscription after
        // this is unsubscribed at once.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Assumes the main menu response has at least three entries, with a MenuItem at index 1 and
     * index 2; a shorter list throws IndexOutOfBoundsException. The side lists are attached before
     * super handles the items.
     */
    @Override protected void onResponse(List items) {
        //noinspection unchecked
        ((MenuItem) items.get(1)).setMenuItemList(seriesItems);
        ((MenuItem) items.get(2)).setMenuItemList(programGuideItems);
        super.onResponse(items);
    }

    /**
     * EventBus handler for ClearDrawerSelectionEvent, which SubMenuPagerFragment posts when it is
     * opened by path. If no adapter exists yet, the clear is recorded and carried out in
     * setListAdapter.
     */
    public void onEvent(ClearDrawerSelectionEvent event) {
        if (drawerAdapter != null) {
            drawerAdapter.clearSelectedFlags(drawerAdapter.getMenuItems());
            drawerAdapter.notifyDataSetChanged();
        } else {
            keepSelectionOnAttach = false;
        }
    }

    @Override protected View getFixedHeaderView(ViewGroup container) {
        // Inflated with no parent, so the header gets no layout params from container. Without an
        // activity the base header is used.
        return getActivity() == null ? super.getFixedHeaderView(container) :
                LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_drawer, null, false);
    }

    @Override protected View getFixedFooterView(ViewGroup container) {
        if (getActivity() == null) {
            return super.getFixedFooterView(container);
        }
        // Inflated against container for its layout params but not attached. The six footer
        // buttons all route to onClick.
        View footerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_footer_drawer, container, false);
        footerView.findViewById(R.id.settings).setOnClickListener(this);
        footerView.findViewById(R.id.info).setOnClickListener(this);
        footerView.findViewById(R.id.facebook).setOnClickListener(this);
        footerView.findViewById(R.id.twitter).setOnClickListener(this);
        footerView.findViewById(R.id.googleplus).setOnClickListener(this);
        footerView.findViewById(R.id.youtube).setOnClickListener(this);
        return footerView;
    }

    @Override public void onClick(View view) {
        ((CarbonMainActivity) getActivity()).closeDrawer();
        switch (view.getId()) {
            case R.id.settings:
                SettingsActivity.start(getActivity());
                break;
            case R.id.info:
                AboutActivity.start(getActivity());
                break;
            case R.id.facebook:
                LinkingUtils.openFacebook(getActivity(), "examplechannel", "FACEBOOK_PAGE_ID");
                break;
            case R.id.youtube:
                LinkingUtils.openYoutube(getActivity(), "ExampleChannel");
                break;
            case R.id.twitter:
                LinkingUtils.openTwitter(getActivity(), "examplechannel");
                break;
            case R.id.googleplus:
                LinkingUtils.openGPlus(getActivity(), "GOOGLE_PLUS_ID");
                break;
        }
    }
}
