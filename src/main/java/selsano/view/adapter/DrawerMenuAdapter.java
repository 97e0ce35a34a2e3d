package selsano.view.adapter;

import android.content.Context;

import com.garrinix.carbon.adapter.CarbonExpandableDrawerAdapter;
import com.garrinix.carbon.network.model.CarbonMenuInterface;

import java.util.List;

/**
 * The drawer's menu: groups with the series, programmes and competitions hung under them.
 */
public final class DrawerMenuAdapter extends CarbonExpandableDrawerAdapter {

    /**
     * All behaviour comes from the library's expandable drawer adapter; this class only fixes the
     * type.
     */
    public DrawerMenuAdapter(Context context, List<? extends CarbonMenuInterface> menuItems) {
        super(context, menuItems);
    }
}
