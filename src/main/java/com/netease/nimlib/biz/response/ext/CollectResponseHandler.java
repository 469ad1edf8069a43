/*
 * Applies replies to favourite-collection requests (add, remove, update, query) to the local DB
 * and completes the caller's transaction. A failed reply only notifies a null result. A successful
 * one is routed by its concrete response class, and each handler writes the DB first, then sets
 * the result code and result on the Transaction. V2 model objects are returned when the
 * transaction is a V2Transaction, and V1 objects otherwise.
 */
package com.netease.nimlib.biz.response.ext;

import android.util.Pair;

import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.biz.request.ext.QueryCollectRequest;
import com.netease.nimlib.biz.request.ext.RemoveCollectRequest;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ext.AddCollectResponse;
import com.netease.nimlib.biz.response.ext.QueryCollectResponse;
import com.netease.nimlib.biz.response.ext.RemoveCollectResponse;
import com.netease.nimlib.biz.response.ext.UpdateCollectResponse;
import com.netease.nimlib.ipc.Transaction;
import com.netease.nimlib.sdk.v2.message.V2NIMCollection;
import com.netease.nimlib.session.CollectInfoImpl;
import com.netease.nimlib.session.CollectInfoPage;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.v2.ipc.V2Transaction;
import com.netease.nimlib.v2.message.model.CollectionConverter;
import com.netease.nimlib.v2.message.model.result.CollectionResult;

import java.util.ArrayList;
import java.util.List;

public class CollectResponseHandler extends ResponseHandler {
    @Override
    public void handleResponse(Response event) {
        if (!event.isSuccess()) {
            notifyResult(event, null);
            return;
        }
        
        // A successful response of any other class is ignored, so no DB change is made and its
        // transaction is not completed here.
        if (event instanceof AddCollectResponse) {
            handleCollectAdd((AddCollectResponse) event);
        } else if (event instanceof RemoveCollectResponse) {
            handleCollectRemove((RemoveCollectResponse) event);
        } else if (event instanceof UpdateCollectResponse) {
            handleCollectUpdate((UpdateCollectResponse) event);
        } else if (event instanceof QueryCollectResponse) {
            handleCollectList((QueryCollectResponse) event);
        }
    }

    /**
     * 处理收藏添加回包
     */
    private void handleCollectAdd(AddCollectResponse event) {
        // The single collect info from the reply is wrapped in a one-item list, since
        // saveCollectInfo takes a list.
        CollectInfoImpl collect = event.getCollectInfo();
        
        // 保存收藏信息到数据库
        ArrayList<CollectInfoImpl> collectList = new ArrayList<>(1);
        collectList.add(collect);
        MsgDBHelper.saveCollectInfo(collectList);
        
        Request request = getRequest(event);
        // Without a request or a Transaction the DB write has still happened, but no caller is
        // completed.
        if (request != null && request.getTransaction() instanceof Transaction) {
            Transaction requestContext = (Transaction) request.getTransaction();
            if (request.getTransaction() instanceof V2Transaction) {
                // 来自V2接口
                V2NIMCollection v2Collect = CollectionConverter.toV2Collection(collect);
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(v2Collect)
                        .done();
            } else {
                // 来自V1接口
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(collect)
                        .done();
            }
        }
    }
    /**
     * 处理收藏删除回包
     */
    private void handleCollectRemove(RemoveCollectResponse event) {
        RemoveCollectRequest request = (RemoveCollectRequest) getRequest(event);
        // The request, not the reply, supplies the ids; only the first value of each pair is used
        // as the delete key.
        List<Pair<Long, Long>> collectIdList = request.getIdPairs();
        
        // 从数据库中删除收藏信息
        if (collectIdList != null && !collectIdList.isEmpty()) {
            ArrayList<Long> collectIds = new ArrayList<>(collectIdList.size());
            for (Pair<Long, Long> pair : collectIdList) {
                collectIds.add(pair.first);
            }
            MsgDBHelper.deleteCollectInfo(collectIds);
        }
        
        if (request.getTransaction() instanceof Transaction) {
            Transaction requestContext = (Transaction) request.getTransaction();
            // The result is the count from the reply, not the number of ids sent.
            requestContext
                    .setResultCode(event.getResCode())
                    .setResult(event.getCount())
                    .done();
        }
    }
    /**
     * 处理收藏更新回包
     */
    private void handleCollectUpdate(UpdateCollectResponse event) {
        // The DB row is updated from the reply's collect info before the caller is answered,
        // matching the add flow.
        CollectInfoImpl collect = event.getCollectInfo();
        
        // 更新收藏信息到数据库
        MsgDBHelper.updateCollectInfo(collect);
        
        Request request = getRequest(event);
        if (request != null && request.getTransaction() instanceof Transaction) {
            Transaction requestContext = (Transaction) request.getTransaction();
            if (request.getTransaction() instanceof V2Transaction) {
                // 来自V2接口
                V2NIMCollection v2Collect = CollectionConverter.toV2Collection(collect);
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(v2Collect)
                        .done();
            } else {
                // 来自V1接口
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(collect)
                        .done();
            }
        }
    }
    /**
     * 处理收藏列表回包
     */
    private void handleCollectList(QueryCollectResponse event) {
        // needSave lets a query skip caching, but the fetched list is still returned either way.
        ArrayList<CollectInfoImpl> collectList = event.getCollectList();
        QueryCollectRequest request = (QueryCollectRequest) getRequest(event);
        
        // 保存收藏列表到数据库
        if (request.needSave()) {
            MsgDBHelper.saveCollectInfo(collectList);
        }
        
        if (request.getTransaction() instanceof Transaction) {
            Transaction requestContext = (Transaction) request.getTransaction();
            if (request.getTransaction() instanceof V2Transaction) {
                // 来自V2接口
                ArrayList<V2NIMCollection> v2CollectList = new ArrayList<>();
                // A null list from the reply yields an empty V2 list rather than null.
                if (collectList != null) {
                    for (CollectInfoImpl collect : collectList) {
                        v2CollectList.add(CollectionConverter.toV2Collection(collect));
                    }
                }

                // With withTotal the V2 caller gets a CollectionResult holding the total and the
                // list; otherwise only the bare list.
                if (request.withTotal()) {
                    CollectionResult result = new CollectionResult(event.getTotal(), v2CollectList);

                    requestContext.setResultCode(event.getResCode()).setResult(result).done();
                } else {
                    requestContext.setResultCode(event.getResCode()).setResult(v2CollectList).done();
                }
            } else {
                // 来自V1接口
                CollectInfoPage result = new CollectInfoPage(event.getTotal(), collectList);
                // V1 callers always get the total and the list together in a CollectInfoPage,
                // which may hold a null list.
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(result)
                        .done();
            }
        }
    }
}
