/*
 * Tests that broker.client() returns an ICalc whose answers match CCalc's arithmetic when the
 * TaskBroker is built on a TaskRouter over an EventReactor, an EventProactor or an
 * EventDispatcher, so every kind of event source must carry calls and results. await_failure
 * checks that TaskRouter.await returns false when the task throws instead of returning true.
 */
package net.aldadex.assira.events;

import net.aldadex.assira.reflection.IClass;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TaskBrokerTest {

    @Test
    public void broker_reactor() {
        testBroker(new TaskRouter(EventReactor.newInstance("broker1")));
    }

    @Test
    public void broker_proactor() {
        testBroker(new TaskRouter(EventProactor.newInstance("broker2")));
    }

    @Test
    public void broker_dispatcher() {
        testBroker(new TaskRouter(EventDispatcher.newInstance()));
    }

    @Test(timeout = 5000)
    public void await_failure() throws InterruptedException {
        // A task that throws still answers the waiting caller, with false.
        TaskRouter router = new TaskRouter(EventDispatcher.newInstance());
        Runnable failing = () -> {
            throw new IllegalStateException("broken");
        };
        // The timeout on this test fails it if await never returns after the exception.
        assertFalse(router.await(failing));
    }

    protected void testBroker(TaskRouter router) {
        // Raw constructor, so the generic type is unchecked here; IClass.typeinfo supplies ICalc's
        // type description.
        TaskBroker<ICalc> broker = new TaskBroker(IClass.typeinfo(ICalc.class), new CCalc(), router);

        ICalc client = broker.client();

        // Ten rounds check that repeated calls through the same client keep giving the same
        // answers, for example mod(11, 3) gives 2.
        for (int i = 0; i < 10; ++i) {
            assertEquals(11, client.add(4, 7));
            assertEquals(2, client.mod(11, 3));
            assertEquals(8, client.mul(2, 4));
        }
    }

    private static class CCalc implements ICalc {

        @Override
        public int add(int a, int b) {
            return a + b;
        }

        @Override
        public int mod(int a, int b) {
            return a % b;
        }

        @Override
        public int mul(int a, int b) {
            return a * b;
        }
    }

    private static interface ICalc {

        public int add(int a, int b);

        public int mod(int a, int b);

        public int mul(int a, int b);
    }
}
