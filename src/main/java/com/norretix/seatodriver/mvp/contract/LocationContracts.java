/*
 * Pairs BaseView's loading and error hooks with a result callback for three location payloads: an
 * upload result, a ListEntity of locations, and a plain String.
 */
package com.norretix.seatodriver.mvp.contract;

import com.norretix.seatodriver.mvp.base.BaseView;
import com.norretix.seatodriver.mvp.base.ResultCallback;
import com.norretix.seatodriver.mvp.model.entity.ListEntity;
import com.norretix.seatodriver.mvp.model.entity.LocationEntity;
import com.norretix.seatodriver.mvp.model.entity.UploadLocationEntity;

/**
 * 定位View层契约接口
 */

public interface LocationContracts {

    interface UploadLocationView extends BaseView, ResultCallback<UploadLocationEntity> {}

    interface LocationListView extends BaseView, ResultCallback<ListEntity<LocationEntity>> {}

    interface LogView extends BaseView, ResultCallback<String> {}

}
