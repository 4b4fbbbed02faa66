// Replacement for the tracker SDK, which no registry serves: the trouble codes the tracker reports.
package com.pt.sdk;

import java.util.List;

public class DTCParam {
    public List<String> mCodes;
}
