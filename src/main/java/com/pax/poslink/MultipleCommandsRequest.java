package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Several requests sent to the terminal in one exchange.
 */
public class MultipleCommandsRequest extends BaseRequest<MultipleCommandsRequest> {
    public List<BaseRequest> requests = new ArrayList<>();

    @Override
    protected MultipleCommandsRequest pack() {
        return this;
    }
}
