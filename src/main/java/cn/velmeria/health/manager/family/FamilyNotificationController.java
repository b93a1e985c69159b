package cn.velmeria.health.manager.family;

import cn.velmeria.health.entity.family.FamilyNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices about family members' archives that the user has not looked at yet; listeners hear
 * when one comes or goes.
 */
public class FamilyNotificationController {

    public interface OnFamilyNotificationChangeListener {
        void onFamilyNotificationAdd(FamilyNotification notification);

        void onFamilyNotificationRemove(FamilyNotification notification);
    }

    private final List<FamilyNotification> notifications = new ArrayList<>();
    private final List<OnFamilyNotificationChangeListener> listeners = new ArrayList<>();

    /** All notices not looked at yet. */
    public List<FamilyNotification> getFamilyNotification() {
        return new ArrayList<>(notifications);
    }

    /** The notices about one member. */
    public List<FamilyNotification> getFamilyNotificationByPatientId(String patientId) {
        List<FamilyNotification> result = new ArrayList<>();
        for (FamilyNotification notification : notifications) {
            if (notification.getPatientId() != null && notification.getPatientId().equals(patientId)) {
                result.add(notification);
            }
        }
        return result;
    }

    public void addOnFamilyNotificationChangeListener(OnFamilyNotificationChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnFamilyNotificationChangeListener(OnFamilyNotificationChangeListener listener) {
        listeners.remove(listener);
    }
}
