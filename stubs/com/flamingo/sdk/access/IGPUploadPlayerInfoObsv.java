// Stand-in for the GuoPan channel SDK (sign-in and billing service), see GPApiFactory.
package com.flamingo.sdk.access;

public interface IGPUploadPlayerInfoObsv {
    void onUploadFinish(GPUploadPlayerInfoResult uploadResult);
}
