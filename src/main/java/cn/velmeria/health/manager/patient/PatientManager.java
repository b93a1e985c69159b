/*
 * Keeps an in-memory list of patient records, loads and edits it through network requesters, and
 * tells registered listeners about changes. Reads go through getAllPatientList, which starts a
 * first load while isLoaded is false and returns a sorted copy. Each edit (add, update, set
 * default, delete) sends a ControlPatientInfo request with a TYPE_ code and a callback object
 * built with this manager. patientList, isLoaded and notifyPatientListChange are package-visible,
 * so callback classes in this package that hold the manager can update them.
 */
package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.manager.registration.ControlPatientInfo;
import cn.velmeria.health.manager.registration.GetPatientInfoList;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientManager {
    /**
     * These values are sent as the request type by controlInfoToNet and passed to listeners as the
     * change type. The edit methods here send only add, update, set default and delete.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_SET_DEFAULT = 4;
    public static final int TYPE_GET_FIRST = 5;
    public static final int TYPE_GET_MORE = 6;

    public static PatientManager mManager;

    /**
     * Creates the single shared manager on first use, and takes the class lock only while it is
     * still null.
     */
    public static PatientManager getInstances() {
        if (mManager == null) {
            synchronized (PatientManager.class) {
                if (mManager == null) {
                    mManager = new PatientManager();
                }
            }
        }
        return mManager;
    }

    /**
     * Outside callers only ever receive shallow clones of this list, so adding or removing items
     * in what they get leaves it unchanged.
     */
    ArrayList<PatientInfo> patientList = new ArrayList<PatientInfo>();
    private int pageSize = 100;
    private int pageIndex = 1;
    /**
     * getAllPatientList reads this flag; this class's own methods never set it.
     */
    boolean isLoaded = false;
    private ArrayList<OnPatientChangeListener> changeListeners = new ArrayList<OnPatientChangeListener>();

    public ArrayList<PatientInfo> getAllPatientList() {
        // getFirstInfoList only starts a request. The list returned below is whatever patientList
        // holds after that call returns, which can be empty.
        if (!isLoaded) {
            getFirstInfoList();
        }
        sortList(patientList);
        // The list is sorted in place first and then copied, so callers see the sorted order.
        return (ArrayList<PatientInfo>) patientList.clone();
    }

    public void getPatientListFromNet(OnResultListener<List<PatientInfo>> listener, int pageIndex, int pageSize) {
        new GetPatientInfoList(listener, pageIndex, pageSize).execute();
    }

    /**
     * Uses the caller's page index and size rather than the fields, and wraps the caller's
     * listener in MoreListCallback.
     */
    public void getMoreInfolist(OnResultListener listener, int pageIndex, int pageSize) {
        getPatientListFromNet(new MoreListCallback(PatientManager.this, listener), pageIndex, pageSize);
    }

    public void getFirstInfoList() {
        // The first page uses the fields, so it requests index 1 with a size of 100.
        getPatientListFromNet(new FirstListCallback(this), pageIndex, pageSize);
    }

    public void addPatientInfo(final PatientInfo patientInfo, OnResultListener<Integer> listener) {
        controlInfoToNet(new AddPatientCallback(PatientManager.this, listener, patientInfo), TYPE_ADD, patientInfo);
    }

    public void controlInfoToNet(OnResultListener<Integer> listener, int type, PatientInfo patientInfo) {
        new ControlPatientInfo(listener, type, patientInfo).execute();
    }

    /**
     * Returns a copy of the first entry whose isDefault equals 1, or null when there is none,
     * including when the list is empty.
     */
    public PatientInfo getDefaultPatient() {
        PatientInfo info = null;
        for (int i = 0; i < patientList.size(); i++) {
            if (patientList.get(i).getIsDefault() == 1) {
                info = patientList.get(i).clonePatientInfo();
                break;
            }
        }
        return info;
    }

    public void updatePatientInfo(final PatientInfo patientInfo, final boolean isChangeToDefault, OnResultListener<Integer> listener) {
        // isChangeToDefault picks the request type: true sends TYPE_SET_DEFAULT (4) and false
        // sends TYPE_UPDATE (2).
        controlInfoToNet(new UpdatePatientCallback(PatientManager.this, listener, patientInfo, isChangeToDefault), isChangeToDefault ? TYPE_SET_DEFAULT : TYPE_UPDATE, patientInfo);
    }

    public void deletePatientInfo(PatientInfo patientInfo, OnResultListener<Integer> listener) {
        controlInfoToNet(new DeletePatientCallback(PatientManager.this, listener, patientInfo), TYPE_DELETE, patientInfo);
    }

    /**
     * Each listener gets its own fresh clone, so one listener changing its list does not affect
     * what the next one receives. Listeners must not add or remove listeners from inside the
     * callback, because changeListeners is being iterated.
     */
    final void notifyPatientListChange(int type, PatientInfo patientInfo) {
        for (OnPatientChangeListener onPatientChangeListener : changeListeners) {
            onPatientChangeListener.onPatientListChange(type, patientInfo, (ArrayList<PatientInfo>) patientList.clone());
        }
    }

    public void addOnPatientChangeListener(OnPatientChangeListener listener) {
        // There is no duplicate check, so a listener added twice is notified twice, and each
        // remove call drops only one occurrence.
        changeListeners.add(listener);
    }

    public void removeOnPatientChangeListener(OnPatientChangeListener listener) {
        changeListeners.remove(listener);
    }


    public void sortList(List<PatientInfo> list) {
        // An empty list returns at once. Otherwise the list is sorted in place with a
        // PatientInfoComparator built with this manager.
        if (list.size() == 0) {
            return;
        } else {
            Collections.sort(list, new PatientInfoComparator(this));
        }
    }
}
