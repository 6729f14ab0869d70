package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Several requests sent to the terminal in one exchange.
 */
public class MultipleCommandsRequest extends BaseRequest<MultipleCommandsRequest> {
    public List<BaseRequest> requests = new ArrayList<>();
    /** Positions in requests that the packer left out (nothing sent); their responses stay null. */
    final Set<Integer> unpacked = new HashSet<>();

    @Override
    protected MultipleCommandsRequest pack() {
        return this;
    }
}
