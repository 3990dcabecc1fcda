/*
 * Runs the store start-up outside tests and prints its result. It uses the same trick as the tests
 * to wait for the background upload queue.
 */
package example;

import app.drawables.DrawableIds;
import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dimreport.DimConfigStore;

import java.util.concurrent.CountDownLatch;

/**
 * Starts the DIM report config store as the app does, waits for its queued upload, then prints
 * the stored config and a drawable id.
 */
public final class DimConfigExample {

    public static void main(String[] args) throws InterruptedException {
        DimConfigStore.Holder.getInstance();
        CountDownLatch uploaded = new CountDownLatch(1);
        // Queued behind any tasks already waiting, so await returns only after they have run; with
        // none queued it returns at once.
        ScheduleQueue.getInstance().addSchedule(uploaded::countDown);
        uploaded.await();
        System.out.println("stored config: " + DimManager.getInstance().get("dim-2-2-1-1", "dim-2-2-1-1"));
        System.out.println("design_password_eye: " + DrawableIds.design_password_eye);
    }
}
