package app.activitytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.d_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InterceptorChainTest {
    private final List<String> seen = new ArrayList<>();
    private final List<Response> answers = new ArrayList<>();

    /** An interceptor that notes what it was handed, then answers with [answer] or proceeds. */
    private d_2 interceptor(String name, String answer) {
        return chain -> {
            seen.add(name + ":" + chain.a().getActionName() + ":" + chain.c());
            if (answer == null) {
                chain.b();
            } else {
                chain.callback().onReceive(Response.b(answer));
            }
        };
    }

    private void call(d_2... interceptors) {
        new InterceptorChain(Arrays.asList(interceptors), 0, new Request("Account", "getName"), answers::add, true).b();
    }

    @Test
    public void interceptorsRunInOrderUntilOneAnswers() {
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
