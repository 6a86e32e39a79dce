/*
 * Routes named notifications to observers through one shared instance, which is created lazily.
 * Each name keeps its own list of observers, and an observer appears in that list at most once.
 * Observers can be removed one at a time or cleared for a whole name. Posting looks up the list
 * for the notification's name and calls each observer; posting a name with no list does nothing.
 */
package com.syvitia.sdk.notification;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IGGNotificationCenter {
    private static final String TAG = "IGGNotificationCenter";
    /**
     * Created on the first sharedInstance call and reused after that.
     */
    private static IGGNotificationCenter instance = null;

    /**
     * A name's list keeps registration order and stays in the map even after removals empty it,
     * until clearObservers drops the name.
     */
    private HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();

    public static IGGNotificationCenter sharedInstance(){
        if(instance == null){
            instance = new IGGNotificationCenter();
        }

        return instance;
    }

    /**
     * The list for a name is created on its first add. The contains check uses equals, so adding
     * the same observer twice keeps a single entry.
     */
    public void addObserver(String notificationName, Observer observer){
        LogUtils.i(TAG, "addObserver notificationName:"+notificationName);
        if(!observers.containsKey(notificationName)){
            observers.put(notificationName, new ArrayList<Observer>());
        }
        if(!observers.get(notificationName).contains(observer)){
            observers.get(notificationName).add(observer);
        }
    }

    /**
     * An unknown name or an observer that was never registered makes this a no-op.
     */
    public void removeObserver(String notificationName, Observer observer){
        if(!observers.containsKey(notificationName)){
            return;
        }

        if(observers.get(notificationName).contains(observer)){
            observers.get(notificationName).remove(observer);
        }
    }

    /**
     * Drops the whole list; a later addObserver for this name starts a fresh one.
     */
    public void clearObservers(String notificationName){
        if(observers.containsKey(notificationName)){
            observers.remove(notificationName);
        }
    }

    /**
     * The notification must be non-null, because getName is called before any check.
     */
    public void postNotification(IGGNotification notification){
        String notificationName = notification.getName();
        LogUtils.i(TAG, "containsKey:"+notificationName);
        if(observers.containsKey(notificationName)){
            LogUtils.i(TAG, "containsKey:"+notificationName);
            // Observers run in registration order on the posting thread; the loop walks a copy, so
            // adds or removes for this name while being notified take effect from the next post.
            for (Observer observer : new ArrayList<Observer>(observers.get(notification.getName()))) {
                observer.onNotification(notification);
            }
        }
    }

    public interface Observer {
        public void onNotification(IGGNotification notification);
    }
}
