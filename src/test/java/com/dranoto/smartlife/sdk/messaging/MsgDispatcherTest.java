/*
 * Checks MsgDispatcher, which sends each message to the registered handlers that list its what
 * value, delivering on the main looper. The handler factory logs name, what and arg1, so both
 * order and delivery count show in one list.
 */
package com.dranoto.smartlife.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MsgDispatcherTest {

    private final List<String> log = new ArrayList<>();

    private MsgDispatcher.MessageHandler handler(final String name, final Integer... types) {
        return new MsgDispatcher.MessageHandler() {
            @Override
            public HashSet<Integer> getMessageTypes() {
                // A new set on each call, built from the types given to the factory.
                return new HashSet<>(Arrays.asList(types));
            }

            @Override
            public boolean handle(Message msg) {
                log.add(name + ":" + msg.what + "/" + msg.arg1);
                // Returning true does not stop delivery: type 2 still reaches both open and scan.
                return true;
            }
        };
    }

    @Test
    public void deliversEachMessageToTheHandlersOfItsTypeOnTheMainThread() {
        MsgDispatcher dispatcher = new MsgDispatcher();
        MsgDispatcher.MessageHandler scan = handler("scan", 1, 2);
        MsgDispatcher.MessageHandler open = handler("open", 2);
        dispatcher.register(scan);
        dispatcher.register(open);
        // Registering the same handler again must not lead to double delivery.
        dispatcher.register(scan);

        dispatcher.sendMessage(1, 10);
        dispatcher.sendMessage(2, 20);
        dispatcher.sendMessage(3, 30);
        // sendMessage only queues; nothing is delivered until the main looper runs.
        assertTrue(log.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Latest registered first; a repeated registration delivers once; type 3 has no handler.
        assertEquals(Arrays.asList("scan:1/10", "open:2/20", "scan:2/20"), log);

        dispatcher.sendMessage(2, 21);
        // Cancelling type 2 removes the still-queued message, so nothing new is logged and the
        // size stays 3.
        dispatcher.cancelMessages(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, log.size());
    }

    @Test
    public void refusesToBeCreatedOffTheMainThread() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                new MsgDispatcher();
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        thread.start();
        thread.join();
        // Construction off the main thread must throw an Error, not an Exception, which is why the
        // thread catches Throwable.
        assertTrue(thrown.get() instanceof Error);
    }
}
