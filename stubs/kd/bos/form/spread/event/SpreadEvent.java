// Stand-in for the host platform's spread event: the spread control and what the client posted.
package kd.bos.form.spread.event;

import java.util.EventObject;

public class SpreadEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object postData;

    public SpreadEvent(Object source, Object postData) {
        super(source);
        this.postData = postData;
    }

    public Object getPostData() {
        return postData;
    }
}
