package selsano.view.misc;

/**
 * Event with no members: a path-opened SubMenuPagerFragment posts it, and DrawerFragment clears
 * its selection on it.
 */
public final class ClearDrawerSelectionEvent {
}
