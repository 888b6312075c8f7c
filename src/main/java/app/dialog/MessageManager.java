/*
 * Keeps app dialogs in a shared queue ordered by priority and shows the one at the head. Each
 * MessageId is first registered with registerEntry, which stores its priority and handler in the
 * messages map. enqueue looks that entry up and, based on its priority and the head of the
 * MessageQueue singleton, puts it at the head, inserts it, appends it or drops it. showMessage
 * then builds and shows the dialog for the head. removeMessage finishes the head and shows the
 * next waiting entry, while cancelAll and cancelBelowPriority drain entries; both need the id to
 * be registered again before reuse.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Objects;

import jp.co.fenrovex.ic.mft.R;

import androidx.core.content.ContextCompat;
import app.dialog2.AppSettings;
import app.dialog2.CommonDialog;
import androidx.core.app.ActivityCompat;
import app.system.AppSystemHelper;

//-------------------------------------------------------------------------------------------------
// MessageManager
// Manager for the Shared Message
//
public final class MessageManager {
    /**
     * Created on the first getInstance call; every static helper here works through this one
     * object and the MessageQueue singleton.
     */
    public static MessageManager instance;
    /**
     * One entry per MessageId, created only by registerEntry. The same PendingMessage object is
     * what enqueue places in MessageQueue. Entries are removed when drained, when finished by
     * removeMessage, or when an enqueue fails.
     */
    public HashMap <MessageId, PendingMessage> messages = new HashMap <MessageId, PendingMessage>();

    /***************************************************************************************************
     * getInstance
     * Gets singleton instance for the MessageManager
     */
    public static MessageManager getInstance() {
        // Later calls return the same object, so the messages map and the location handlers are
        // shared by every caller.
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /***************************************************************************************************
     * Gets the current message id
     */
    public static MessageId getCurrentMessageId() {

        // With an empty queue the result stays MSG_ID_INVALID_VALUE, which never equals a
        // registered id passed to removeMessage.
        MessageId messageId = MessageId.MSG_ID_INVALID_VALUE;

        if (MessageManager.isQueueNotEmpty()) {
            // The head of the queue counts as the current message, whether or not its dialog is
            // already on screen.
            messageId = MessageQueue.getInstance().peek().messageId;
        } else {
            messageId.toString();
        }
        return messageId;
    }

    /***************************************************************************************************
     * Check that the queue is not empty
     */
    public static Boolean isQueueNotEmpty() {

        // Returns a boxed Boolean; callers such as the location checks pass it straight into
        // enqueue's front flag.
        return 	MessageQueue.getInstance().size() > 0;
    }

    /***************************************************************************************************
     * onDismiss
     * Looks up the registered entry for the message's ID
     */
    public final PendingMessage onDismiss(final DialogMessage message) {

        PendingMessage msg = null;
        MessageId id = message.getId();
        // A null or invalid id skips the map and yields null, and so does an id that was never
        // registered; every caller treats null as "not registered".
        if( id != null && id != MessageId.MSG_ID_INVALID_VALUE ){
            msg = messages.get(id);
        }
        return msg;
    }

    /***************************************************************************************************
     * handle result
     * Checks whether the message outranks the message at the head of the queue
     */
    public final Boolean handleResult(final DialogMessage message) {
        // Yields true only for a registered entry with a known priority that either meets an empty
        // queue or strictly outranks the head. For example, value 40 against a head of 30 gives
        // true, but 30 against 30 gives false.
        Boolean done = false;
        PendingMessage entry = onDismiss(message);

        if (entry == null) {
            return done;
        }

        Priority p = entry.owner;

        if(p == null || p == Priority.PRIORITY_UNKNOWN) {
            return done;
        } else if(MessageQueue.getInstance().size() > 0 && p.value <= MessageQueue.getInstance().peek().owner.value){
                return done;
        }

        done = true;

        return done;
    }

    /***************************************************************************************************
     * cancel All
     * Cancel all messages in the queue
     */
    public final void cancelAll() {

        // Drains the whole queue, so the loop ends only once the queue reports a size of 0.
        while (MessageQueue.getInstance().size() > 0) {

            PendingMessage pm = MessageQueue.getInstance().poll();

            // Execute the dismiss callback
            if (pm != null) {
                // Only an entry whose dialog is showing gets a completion, and it receives a
                // message carrying the CANCEL button result. Entries still waiting are dropped
                // silently.
                if (pm.isShowing()) {
                    DialogMessage msg = new DialogMessage(pm.messageId);
                    msg.setResult(CommonDialog.ButtonResult.CANCEL);
                    pm.complete(msg);
                }
                // Drained ids lose their registration, so registerEntry must succeed again before
                // the same id can be enqueued.
                messages.remove(pm.messageId);
            }
        }
    }

    /***************************************************************************************************
     * cancel Below Priority
     * Cancels messages from the head of the queue until an entry of priority level 40 is reached
     */
    public final void cancelBelowPriority() {

        MessageQueue mq = MessageQueue.getInstance();
        // The condition is checked again after every poll, so entries keep leaving from the head
        // while indexOfViewPriority stays above 0.
        while (mq.indexOfViewPriority() > 0) {

            Priority priority = mq.peek().owner;

            if(priority != null) {
                // A head with priority value 40 stops the drain and stays queued, as does
                // everything behind it. A head with a null priority is polled like any other.
                if (priority.value == 40) {
                    break;
                }
            }

            PendingMessage pm = mq.poll();

            // Execute the dismiss callback
            if (pm != null) {
                if (pm.isShowing()) {
                    DialogMessage msg = new DialogMessage(pm.messageId);
                    msg.setResult(CommonDialog.ButtonResult.CANCEL);
                    pm.complete(msg);
                }
                messages.remove(pm.messageId);
            }
        }
    }

    /***************************************************************************************************
     * showMessage
     * Displays the message in the order of priority
     */
    public static boolean showMessage(PendingMessage pm, DialogMessage message) {

        // Check the integrity of the message
        PendingMessage pendingMessage = MessageQueue.getInstance().peek();

        // Works on the queue's head rather than on pm, so callers add pm first: enqueue inserts it
        // at index 0, or appends it to an emptied queue. An empty queue returns false without
        // showing anything.
        if (pendingMessage == null) {
            return false;
        }

        boolean done = false;
        Object obj = null;

        // Check whether the specified dialog ID is a valid one
        if(DialogMessages.messages.contains(pm.messageId)){
            // Message shown with the common dialog
            Context context = (Context) message.getValue(DialogMessage.MessageKey.MESSAGE_CONTEXT);

            // Common-dialog messages need the context stored under MESSAGE_CONTEXT. Without it the
            // call returns false and the head's pending message is left in place.
            if (context == null) {
                return done;
            }

            pendingMessage = MessageQueue.getInstance().peek();

            // pm's id picks this branch, but the head's id must also be a common-dialog id;
            // otherwise the head's pending message is cleared and nothing is shown.
            if(!DialogMessages.messages.contains(pendingMessage.messageId)){
                pendingMessage.first = null;
                return false;
            }

            // An empty message builds no dialog, but the close option and the clearing of the
            // pending message below still happen, and the call returns false.
            if( !message.isEmpty()){

                // negative starts at 0, so with a null values map both button ids fall back to 0.
                Integer positive, negative = 0;

                // get Message ID
                MessageId messageId =  (MessageId)message.getValue(DialogMessage.MessageKey.MESSAGE_ID);

                if (messageId != null && messageId != MessageId.MSG_ID_INVALID_VALUE) {

                    // resource information set Label
                    HashMap<DialogMessage.MessageKey, Object> values = message.values;

                    // Only these messages are built as a two-button dialog here
                    int ordinal = messageId.ordinal();
                    // Only the MessageId constants at these ordinal positions get a two-button
                    // dialog built here; any other id leaves obj null and the call returns false.
                    // Ordinals follow enum declaration order, so reordering MessageId changes
                    // which ids qualify.
                    if (ordinal == 21 || ordinal == 34 || ordinal == 54) {
                        positive = (values != null) ? (Integer)values.get(DialogMessage.MessageKey.MESSAGE_POSITIVE_BTN_RES_ID) : negative;
                        negative = (values != null) ? (Integer)values.get(DialogMessage.MessageKey.MESSAGE_NEGATIVE_BTN_RES_ID) : negative;

                        // A missing positive or negative resource id means no dialog is created.
                        if (positive != null && negative != null) {

                            String title = message.getTitle();
                            String detail = message.getDetail();

                            // A missing modal or return-disable flag counts as false when the
                            // dialog is built below.
                            Boolean isModal = (values != null) ? (Boolean)values.get(DialogMessage.MessageKey.MESSAGE_DIALOG_IS_MODAL) : Boolean.FALSE;
                            Boolean isRetDisable = (values != null) ? (Boolean)values.get(DialogMessage.MessageKey.MESSAGE_DIALOG_RETURN_DISABLE) : Boolean.FALSE;

                            CommonDialog dialog = new CommonDialog(null);

                            dialog.showMessage(context, null, title, detail, positive, negative, (isModal != null) ? isModal : false, (isRetDisable != null) ? isRetDisable : false);
                            obj = dialog;
                        }
                    }
                }

            }
            // The dialog and its message are attached to the head before it is shown with the
            // head's hooks, so later completion can reach them through the entry.
            if (obj != null) {
                pendingMessage.target = obj;
                pendingMessage.second = message;

                ((CommonDialog)obj).showWithConfirm(pendingMessage.hooks);
                done = true;
            }

            // The close option must be a DialogMessage; any other type makes this cast throw
            // ClassCastException.
            Object closeOp = message.getCloseOption();
            if (closeOp != null) {
                pendingMessage.third = (DialogMessage)closeOp;
            }

            // The pending message is cleared whether or not a dialog was shown; removeMessage
            // later skips heads whose pending message is null.
            pendingMessage.first = null;
        }else{
            pendingMessage = MessageQueue.getInstance().peek();
            // Other ids delegate view creation to the handler given at registration. The result is
            // stored in target even when it is null.
            obj = pendingMessage.callback.createView(message);
            pendingMessage.target = obj;

            if (obj != null) {
                // Only a CommonDialog is shown with the confirm hooks here; any other view object
                // is just kept in target.
                if( obj instanceof CommonDialog ){
                    CommonDialog dialog = (CommonDialog)obj;
                    pendingMessage.second = message;
                    dialog.showWithConfirm(pendingMessage.hooks);
                }

                Object closeOp = message.getCloseOption();
                if (closeOp != null) {
                    pendingMessage.third = (DialogMessage)closeOp;
                }
                DialogMessage dialogMsg = new DialogMessage();
                dialogMsg.copyFrom(message);
                // The handler's onDismiss is called at once with a new message filled by copyFrom
                // from the shown one, right after its view exists.
                pendingMessage.callback.onDismiss( dialogMsg );
                // In this branch any non-null view counts as shown, even one that is not a
                // CommonDialog.
                done = true;
            }
            pendingMessage.first = null;			// cleanup message
        }

        return done;
    }

    /***************************************************************************************************
     * registerEntry
     * New message registration
     */
    public final boolean registerEntry(MessageId id, Priority priority, MessageHandler handler) {
        // The first registration wins: a duplicate id returns false and keeps the earlier priority
        // and handler. The location helpers only build and enqueue a message when this returns
        // true, so an id that is still registered is not queued twice.
        if (messages.containsKey(id) == false) {
            PendingMessage pendingMessage = new PendingMessage(id, priority, handler);
            messages.put(id, pendingMessage);
            return true;
        }

        return false;
    }

    /***************************************************************************************************
     * removeMessage
     * Removes message from queue based on message ID
     */
    public final void removeMessage(MessageId messageId) {
        PendingMessage nextPendingMessage = null;

        // Start the next message
        Priority priority;
        PendingMessage removedMessage;

        // Message is currently showing

        DialogMessage.MessageKey key = DialogMessage.MessageKey.MESSAGE_PRIORITY;
        Objects.toString(messageId);

        // Acts only when the id is at the head of the queue. For any other id nothing happens, and
        // its registration stays.
        if (getCurrentMessageId() == messageId) {

            removedMessage = MessageQueue.getInstance().poll();
            if (removedMessage != null) {
                // Unlike cancelAll, the completion message carries no button result.
                if (removedMessage.isShowing()) {
                    DialogMessage msg = new DialogMessage(removedMessage.messageId);
                    removedMessage.complete(msg);
                }
                messages.remove(removedMessage.messageId);
            }

            if (MessageQueue.getInstance().size() > 0) {
                nextPendingMessage = MessageQueue.getInstance().peek();
                if (nextPendingMessage == null) {
                    return;
                }
                // The message stored when this entry was appended by enqueue; it is null if the
                // entry was already shown.
                DialogMessage dialogMsg = nextPendingMessage.first;
                priority = nextPendingMessage.owner;

                // A next head with no pending message stays at the head and is not shown again.
                if (dialogMsg != null) {

                    // A priority stored in the message overrides the registered one
                    HashMap<DialogMessage.MessageKey, Object> values = dialogMsg.values;
                    // A MESSAGE_PRIORITY value inside the message overrides the registered one,
                    // and a missing key keeps the registered one. With a null values map the test
                    // sees PRIORITY_UNKNOWN, which is non-null, so priority becomes
                    // PRIORITY_UNKNOWN and the whole queue is cancelled below.
                    if ((values != null ? (Priority)values.get(key) : Priority.PRIORITY_UNKNOWN) != null) {
                        values = dialogMsg.values;
                        priority = (values != null) ? (Priority)values.get(key) : Priority.PRIORITY_UNKNOWN;
                    }

                    if (priority != Priority.PRIORITY_UNKNOWN) {
                        // If the next head cannot be shown, it is dropped together with its
                        // registration. The entry behind it is not tried.
                        if (!showMessage(nextPendingMessage, dialogMsg)) {
                            MessageQueue.getInstance().poll();
                            if (removedMessage != null) {
                                messages.remove(nextPendingMessage.messageId);
                            }
                        }
                    } else {
                        cancelAll();
                    }
                }
            }
        }
    }

    /***************************************************************************************************
     * Add a message to the queue
     */
    public final Boolean enqueue(final DialogMessage message, final boolean front, final boolean preemptable)
    {
        Boolean done = false;
        PendingMessage vm = null;

        // front true: the entry joins an existing queue without being shown now.
        if (front) {
            vm = onDismiss(message);

            if (vm != null && vm.owner != Priority.PRIORITY_UNKNOWN) {

                int curIndx = MessageQueue.getInstance().indexOfViewPriority();
                if( preemptable == true ) {
                    // A preemptable entry is inserted at indexOfViewPriority only when the queue
                    // holds more than one entry, that index is above 0 and the entry is not
                    // PRIORITY_VIEW; otherwise enqueue fails.
                    if (MessageQueue.getInstance().size() > 1 && curIndx > 0 && vm.owner != Priority.PRIORITY_VIEW) {
                        vm.first = message;
                        MessageQueue.getInstance().add(curIndx, vm);
                        done = true;
                    } else {
                        done = false;
                    }
                }else{
                    // A non-preemptable entry is appended to the tail with its message kept as
                    // pending, and waits until removeMessage brings it to the head. An empty queue
                    // makes it fail instead.
                    if (MessageQueue.getInstance().size() > 0) {
                        vm.first = message;
                        MessageQueue.getInstance().add(vm);
                        done = true;
                    } else {
                        done = false;
                    }
                }
            }
        }else if(preemptable == true) {
            vm = onDismiss(message);

            // front false and preemptable true: the entry needs a known, non-view priority to go
            // to the head and be shown now.
            if (vm != null && vm.owner != null && vm.owner != Priority.PRIORITY_UNKNOWN && vm.owner != Priority.PRIORITY_VIEW) {

                Boolean canHandleMessage = false, canCancel = false, canHandleResult = false;
                int curIndx = MessageQueue.getInstance().indexOfViewPriority();

                canHandleMessage = (curIndx == 0);
                // When indexOfViewPriority is above 0, the entry must strictly outrank the current
                // head, as handleResult requires.
                canHandleResult = curIndx > 0 && handleResult(message);

                if (canHandleMessage || canHandleResult) {

                    canCancel = (curIndx > 0);

                    if (canCancel) {
                        // Entries ahead of the insert point are drained, and showing ones are
                        // cancelled, before this entry takes index 0.
                        cancelBelowPriority();
                    }

                    MessageQueue.getInstance().add(0, vm);

                    if (showMessage(vm, message)) {
                        done = true;
                    } else {
                        cancelBelowPriority();
                    }
                }
            }

        }else /* front == false && preemptable == false*/ {
            Boolean canHandle = false;
            // Neither flag set: the entry must outrank the head, or meet an empty queue, and then
            // replaces the whole queue.
            canHandle = handleResult(message);
            if (canHandle) {

                canHandle = MessageQueue.getInstance().size() > 0;
                if (canHandle) {
                    // cancelAll also unregisters any queued entry with this same id, so the lookup
                    // below then returns null and enqueue fails.
                    cancelAll();
                }

                vm = onDismiss(message);
                if (vm != null) {

                    MessageQueue.getInstance().add(vm);

                    // A failed show drains the queue again, which removes the entry that was just
                    // added.
                    if (showMessage(vm, message)) {
                        done = true;
                    } else {
                        cancelAll();
                    }
                }
            }
        }

        // Every failure unregisters the id, so a caller can retry with registerEntry. For example,
        // the location helpers pass isQueueNotEmpty as front: with an empty queue their message is
        // shown at once, otherwise it is appended to wait its turn.
        if (!done) {
            MessageId messageId = message.getId();
            messages.remove(messageId);
        }

        return done;
    }

    /***************************************************************************************************
     * requestPermission
     * Confirmation/Request for permission
     */
    public static boolean requestPermission(final int requestCode,
                                             final Context context,
                                             final String permission) {

        // A non-Activity context requests nothing and returns false.
        if(context instanceof Activity) {
            Activity activity = (Activity) context;

            if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                int lastRequestCode = requestCode;
                // Returns true only when permission is missing and the system says a rationale
                // should be shown. In that case no request is made and the caller shows its own
                // message. When permission is missing without a rationale, the system request is
                // started and false is returned.
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    return true;

                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            }
        }
        return false;
    }

    /***************************************************************************************************
     * checkLocationService
     * Check for location service existence and location service switch
     */
    public final boolean checkLocationService(Activity activity){
        boolean isEnabled = false;

        // Returns true only when the location service is on. When it is off the result is false
        // whether or not the dialog is shown.
        if (AppSystemHelper.getInstance().isEnabledLocationService(activity)) {
            isEnabled = true;

        } else {
            SharedPreferences prefs = AppSettings.INSTANCE.prefs;
            // A missing preferences object or key counts as true, so the dialog shows unless it
            // was switched off explicitly.
            boolean dispLocationService = (prefs != null) ? prefs.getBoolean("DISP_LOCATION_SERVICE_DIALOG_MESSAGE", true) : true;
            if (!dispLocationService) {
            } else {
                if (MessageManager.getInstance().registerEntry(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION, Priority.PRIORITY_MID, locationPermission)) {
                    DialogMessage dialogMsg = new DialogMessage(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION);
                    dialogMsg.setContext(activity);
                    dialogMsg.setValue( DialogMessage.MessageKey.MESSAGE_PERMISSION_ALERT_ID, R.string.str_common_location_off_wifissid_android);

                    Boolean nullFirst = MessageManager.getInstance().isQueueNotEmpty();
                    MessageManager.getInstance().enqueue(dialogMsg, nullFirst, false);
                }
            }
        }
        return isEnabled;
    }

    /***************************************************************************************************
     * checkLocationPermission
     * Check location permissions
     */
    public final boolean checkLocationPermission(Activity activity) {
        int androidVersion = Build.VERSION.SDK_INT;

        // android 12よりも前
        if (androidVersion <= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Permission already held: the activity gets a granted result through its own
            // onRequestPermissionsResult with the shared request code, as if the system had
            // answered.
            activity.onRequestPermissionsResult(
                    268500977,
                    new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION },
                    new int[]{ PackageManager.PERMISSION_GRANTED });
            return true;
        }

        // android 12より後
        if (androidVersion > Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            activity.onRequestPermissionsResult(
                    268500977,
                    new String[]{ android.Manifest.permission.ACCESS_COARSE_LOCATION },
                    new int[]{ PackageManager.PERMISSION_GRANTED });
            return true;
        }

        SharedPreferences prefs = AppSettings.INSTANCE.prefs;
        // A stored false suppresses both the request and the dialog, and the method returns false.
        boolean dispLocationPermission = (prefs != null) ? prefs.getBoolean("DISP_LOCATION_PERMISSION_DIALOG_MESSAGE", true) : true;
        if (!dispLocationPermission) {
            return false;
        }

        // ACCESS_FINE_LOCATION is requested here on every API level. The branch only runs when a
        // rationale is due, so a plain system request returns false without forwarding a result.
        if (requestPermission(268500977, activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (MessageManager.getInstance().registerEntry(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION, Priority.PRIORITY_MID, locationPermission)) {
                DialogMessage dialogMsg = new DialogMessage(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION);
                dialogMsg.setContext(activity);
                dialogMsg.setValue( DialogMessage.MessageKey.MESSAGE_PERMISSION_ALERT_ID, R.string.str_common_permission_location_wifissid_android);
                Boolean nullFirst = MessageManager.getInstance().isQueueNotEmpty();
                MessageManager.getInstance().enqueue(dialogMsg, nullFirst, false);
            }
            // NG
            // API 31未満：ACCESS_FINE_LOCATION
            // API 31以上：ACCESS_COARSE_LOCATION
            if (androidVersion <= Build.VERSION_CODES.R) {
                // Forwards the version-appropriate permission with an empty grant array, so the
                // activity receives a result with no grant.
                activity.onRequestPermissionsResult(
                        268500977,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{});
            } else {
                activity.onRequestPermissionsResult(
                        268500977,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        new int[]{});
            }
        }

        return false;
    }

    /***************************************************************************************************
     * requestFineLocation
     * Confirm location permissions
     */
    public final void requestFineLocation(Activity activity) {
        // Build.VERSION_CODES.R is API 30, so precise location is only checked from API 31 on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){
            // nothing to do before API 31
        } else {
            if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                activity.onRequestPermissionsResult(
                        268500977,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_GRANTED});

            } else {
                SharedPreferences prefs = AppSettings.INSTANCE.prefs;
                // When this preference is false on API 31 or later without fine location, nothing
                // is shown or forwarded.
                boolean dispAccuracyLocationPermission = (prefs != null) ? prefs.getBoolean("DISP_ACCURACY_LOCATION_PERMISSION_DIALOG_MESSAGE", true) : true;
                if (dispAccuracyLocationPermission) {
                    if (MessageManager.getInstance().registerEntry(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION, Priority.PRIORITY_MID, locationPermission)) {
                        DialogMessage dialogMsg = new DialogMessage(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION);
                        dialogMsg.setContext(activity);
                        dialogMsg.setValue( DialogMessage.MessageKey.MESSAGE_PERMISSION_ALERT_ID, R.string.str_common_permission_accuracy_location_wifissid_android);

                        Boolean nullFirst = MessageManager.getInstance().isQueueNotEmpty();
                        MessageManager.getInstance().enqueue(dialogMsg, nullFirst, false);
                    }
                    // Sent after the enqueue attempt whether or not registration succeeded, with
                    // an empty grant array.
                    activity.onRequestPermissionsResult(
                            268500977,
                            new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                            new int[]{ });
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    public RecordPermissionMessage messageCallback = new RecordPermissionMessage();
    /**
     * The handler passed to registerEntry by the three location checks. Field initializers run in
     * the constructor, so it is set before getInstance returns.
     */
    public LocationPermissionMessage locationPermission = new LocationPermissionMessage();

    /***************************************************************************************************
     * MessageHandler
     * Interface
     */
    public interface MessageHandler {

        boolean isDismissable(final DialogMessage message);
        /**
         * Called by showMessage for ids outside the common-dialog set. A null return means the
         * message was not shown and enqueue fails.
         */
        Object createView(final DialogMessage message);
        /**
         * In showMessage this runs right after createView returns a non-null view, with a copied
         * message.
         */
        void onDismiss(final DialogMessage message);
        boolean handleResult(final DialogMessage message);
    }

    /***************************************************************************************************
     * Base message
     */
    public abstract static class BaseMessageHandler implements MessageHandler {

        /**
         * Defaults for handlers: dismissable, onDismiss does nothing, and handleResult gives
         * false. Subclasses still supply createView.
         */
        @Override
        public boolean isDismissable(final DialogMessage message) {
            return true;
        }

        @Override
        public void onDismiss(final DialogMessage message) {
        }

        @Override
        public boolean handleResult(final DialogMessage message) {
            return false;
        }
    }
}
