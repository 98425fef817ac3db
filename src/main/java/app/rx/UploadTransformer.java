/*
 * An identity transformer: apply returns the upstream Observable itself, so compose adds no
 * operators, threads or error handling to the upload.
 */
package app.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import retrofit2.Response;

/**
 * Applied with compose() to an upload request (HttpManager.upload) before it is scheduled.
 * This base form hands the upload on unchanged; a caller may subclass it to add steps.
 */
public class UploadTransformer implements ObservableTransformer<Response, Response> {

    @Override
    public ObservableSource<Response> apply(Observable<Response> upstream) {
        return upstream;
    }
}
