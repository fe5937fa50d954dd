/*
 * Drives InterceptorChain with interceptors that record the request's action name and the chain's
 * async flag. Each interceptor then either proceeds or answers through the callback. An answer
 * stops the chain. When every interceptor proceeds, the chain ends in a failure response naming
 * the service and the action.
 */
package app.activitytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.Interceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InterceptorChainTest {
    private final List<String> seen = new ArrayList<>();
    private final List<Response> answers = new ArrayList<>();

    /** An interceptor that notes what it was handed, then answers with [answer] or proceeds. */
    private Interceptor interceptor(String name, String answer) {
        return chain -> {
            seen.add(name + ":" + chain.request().getActionName() + ":" + chain.isAsync());
            if (answer == null) {
                chain.proceed();
            } else {
                // Response.failure carries the answer as its message, which the test reads back.
                chain.callback().onReceive(Response.failure(answer));
            }
        };
    }

    private void call(Interceptor... interceptors) {
        // Starts at index 0 with async true; every response delivered to the callback is collected
        // in answers.
        new InterceptorChain(Arrays.asList(interceptors), 0, new Request("Account", "getName"), answers::add, true).proceed();
    }

    @Test
    public void interceptorsRunInOrderUntilOneAnswers() {
        // The third interceptor is never reached, because the second answers without proceeding.
        call(interceptor("first", null), interceptor("second", "handled"), interceptor("third", null));
        assertEquals(Arrays.asList("first:getName:true", "second:getName:true"), seen);
        assertEquals("handled", answers.get(0).getMessage());

        // when every interceptor proceeds, the end of the chain answers that nobody could
        seen.clear();
        answers.clear();
        call(interceptor("first", null));
        assertEquals(Arrays.asList("first:getName:true"), seen);
        assertEquals(1, answers.size());
        assertEquals("Account#getName cannot be proceeded", answers.get(0).getMessage());
        assertFalse(answers.get(0).isSuccessful());
    }
}
