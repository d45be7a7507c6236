/*
 * Declares the notificationTable operations: read every row, insert one, and delete either all
 * rows or rows by age.
 */
package im.vtt.gamerz.LocalDataStorage;

import java.util.List;

public interface MyDao {
    List<NotificationDB> getAll();

    void insert(NotificationDB notificationDB);

    void deleteAll();

    // Removes notifications older than 30 days
    void deleteOldNotifications();
}
