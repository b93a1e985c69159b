/*
 * Keeps the user's shipping addresses in one cached list and mirrors each successful server
 * operation into it. Requests go through ShippingAddressRequester or
 * ShippingAddressOperateRequester. On code 0 the callback edits the cached list so the default
 * address sits first, saves it, answers the caller's listener and then notifies each registered
 * change listener. On any other code the caller gets that code with null, and the cache is not
 * touched.
 */
package cn.velmeria.health.manager.mine.shippingaddress;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class ShippingAddressManager extends BaseManager {
    /**
     * Change observers are called in registration order. add does not check for duplicates, so a
     * listener added twice is called twice.
     */
    private List<OnShippingAddressChangeListener> listeners;
    /**
     * This class never assigns cacheManager; it must be non-null before any method that reads or
     * writes the cache runs.
     */
    @HApplication.Manager
    private CacheManager cacheManager;
    @HApplication.Manager
    private PesUserManager pesUserManager;

    public ShippingAddressManager() {
        listeners = new ArrayList<>();
    }

    @Override
    public void onManagerCreate(HApplication application) {

    }

    public List<ShippingAddressInfo> getListFromCache() {
        // Both cache methods use the same key, so every save replaces the whole stored list.
        return cacheManager.getList("key_shipping_address_list", ShippingAddressInfo.class);
    }

    public void saveListToCache(List<ShippingAddressInfo> list) {
        cacheManager.putList("key_shipping_address_list", list);
    }

    /**
     * Refreshes from the network and picks the first entry whose isDefault equals IS_DEFAULT. The
     * listener gets code 0 with that entry, code 0 with null when no entry is marked, or the
     * failure code with null.
     */
    public void getDefaultShipAddress(@NonNull final OnResultListener<ShippingAddressInfo> listener) {
        getShoppingAddressFromNet(new OnResultListener<List<ShippingAddressInfo>>() {
            @Override
            public void onResult(int code, List<ShippingAddressInfo> list) {
                if (code == 0) {
                    saveListToCache(list);
                    ShippingAddressInfo defaultInfo = null;
                    for (ShippingAddressInfo info : list) {
                        if (info.getIsDefault() == ShippingAddressInfo.IS_DEFAULT) {
                            defaultInfo = info;
                            break;
                        }
                    }
                    if (defaultInfo != null) {
                        listener.onResult(0, defaultInfo);
                    } else {
                        listener.onResult(0, null);
                    }
                } else {
                    listener.onResult(code, null);
                }
            }
        });
    }

    /**
     * Makes no network call. It returns the first entry marked default in the cached list, or null
     * when none is marked.
     */
    public ShippingAddressInfo getDefaultAddressFromLocal() {
        List<ShippingAddressInfo> list = getListFromCache();
        for (ShippingAddressInfo info : list) {
            if (info.getIsDefault() == ShippingAddressInfo.IS_DEFAULT) {
                return info;
            }
        }
        return null;
    }

    /**
     * Here the listener may be null. On success the fresh list is cached before it is passed on.
     */
    public void getShoppingAddressFromNet(final OnResultListener<List<ShippingAddressInfo>> listener) {
        new ShippingAddressRequester(new OnResultListener<List<ShippingAddressInfo>>() {
            @Override
            public void onResult(int code, List<ShippingAddressInfo> list) {
                if (code == 0) {
                    saveListToCache(list);
                    if (listener != null) {
                        listener.onResult(0, list);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(code, null);
                    }
                }
            }
        }).execute();
    }

    public void createNewShoppingAddress(ShippingAddressInfo info, @NonNull final OnResultListener<ShippingAddressInfo> listener) {
        // The operation type is fixed to OPE_TYPE_CREATE here, while delete and change take it
        // from the caller.
        new ShippingAddressOperateRequester(info, OPE_TYPE_CREATE, new OnResultListener<ShippingAddressInfo>() {
            @Override
            public void onResult(int code, ShippingAddressInfo info) {
                if (code == 0) {
                    List<ShippingAddressInfo> list = getListFromCache();

                    // A new default goes to index 0 after every other flag is cleared, which keeps
                    // at most one default. Otherwise Math.min(1, size) places it right after the
                    // head: index 1 in a list of three, index 0 in an empty list.
                    if (info.getIsDefault() == ShippingAddressInfo.IS_DEFAULT) {
                        markAllNotDefault(list);
                        list.add(0, info);
                    } else {
                        list.add(Math.min(1, list.size()), info);
                    }
                    saveListToCache(list);
                    listener.onResult(0, info);
                    for (OnShippingAddressChangeListener l : listeners) {
                        l.onShippingAddressCreated(info);
                    }
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    public void deleteShoppingAddress(@AddressOperateType int operateType, final ShippingAddressInfo info, @NonNull final OnResultListener<Void> listener) {
        new ShippingAddressOperateRequester(info, operateType, new OnResultListener<ShippingAddressInfo>() {
            @Override
            public void onResult(int code, ShippingAddressInfo resultInfo) {
                if (code == 0) {
                    List<ShippingAddressInfo> list = getListFromCache();

                    for (ShippingAddressInfo addressInfo : list) {
                        // Matching uses getId, which never returns null. The break right after
                        // remove ends the loop before the iterator advances, which would otherwise
                        // throw ConcurrentModificationException.
                        if (resultInfo.getId().equals(addressInfo.getId())) {
                            list.remove(addressInfo);
                            break;
                        }
                    }
                    //自动将第一条地址设置为默认地址
                    if (list.size() != 0) {
                        // This runs whether or not the removed entry was the default. For example,
                        // deleting A from [A, B, C] leaves [B, C] with B marked default.
                        list.get(0).setIsDefault(ShippingAddressInfo.IS_DEFAULT);
                    }

                    saveListToCache(list);
                    listener.onResult(0, null);
                    for (OnShippingAddressChangeListener l : listeners) {
                        // Listeners receive the caller's info object, while the cache was edited
                        // using the server's resultInfo.
                        l.onShippingAddressDeleted(info);
                    }
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    public void changeShippingAddress(@AddressOperateType int operateType, final ShippingAddressInfo info, @NonNull final OnResultListener<ShippingAddressInfo> listener) {
        new ShippingAddressOperateRequester(info, operateType, new OnResultListener<ShippingAddressInfo>() {
            @Override
            public void onResult(int code, ShippingAddressInfo resultInfo) {
                if (code == 0) {
                    List<ShippingAddressInfo> list = getListFromCache();

                    for (ShippingAddressInfo addressInfo : list) {
                        // The old copy is removed by id before the server's version is reinserted,
                        // so an edited entry appears only once. Its new position depends only on
                        // its default flag.
                        if (resultInfo.getId().equals(addressInfo.getId())) {
                            list.remove(addressInfo);
                            break;
                        }
                    }

                    if (resultInfo.getIsDefault() == ShippingAddressInfo.IS_DEFAULT) {
                        markAllNotDefault(list);
                        list.add(0, resultInfo);
                    } else {
                        list.add(Math.min(1, list.size()), resultInfo);
                    }
                    saveListToCache(list);
                    listener.onResult(0, resultInfo);
                    for (OnShippingAddressChangeListener l : listeners) {
                        // As with delete, listeners get the caller's info, not the resultInfo that
                        // went into the cache and to the caller's listener.
                        l.onShippingAddressChanged(info);
                    }
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    public void addOnShippingAddressChangeListener(OnShippingAddressChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnShippingAddressChangeListener(OnShippingAddressChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Changes the cached objects in place; callers save the list afterwards.
     */
    private void markAllNotDefault(List<ShippingAddressInfo> list) {
        for (ShippingAddressInfo info : list) {
            info.setIsDefault(ShippingAddressInfo.NOT_DEFAULT);
        }
    }

    /**
     * Limits int arguments annotated with AddressOperateType to the four OPE_TYPE codes below, for
     * lint checks.
     */
    @IntDef({OPE_TYPE_CREATE, OPE_TYPE_CHANGE, OPE_TYPE_DELETE, OPE_TYPE_SET_DEFAULT})
    public @interface AddressOperateType {
    }

    public static final int OPE_TYPE_CREATE = 1;
    public static final int OPE_TYPE_CHANGE = 2;
    public static final int OPE_TYPE_DELETE = 3;
    public static final int OPE_TYPE_SET_DEFAULT = 4;


    /**
     * Each callback fires only after the cache has been saved and the caller's own listener has
     * been answered.
     */
    public interface OnShippingAddressChangeListener {
        void onShippingAddressCreated(ShippingAddressInfo info);

        void onShippingAddressDeleted(ShippingAddressInfo info);

        void onShippingAddressChanged(ShippingAddressInfo info);
    }
}
