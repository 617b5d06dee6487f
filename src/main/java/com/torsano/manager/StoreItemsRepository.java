/*
 * Publishes a list of region-choice store items through a BehaviorSubject, filled from the local
 * database and then from the server. refresh starts both loads. The database read is dropped once
 * the subject emits, so a server result that arrives first wins. The server load replaces the
 * stored rows with the items that have use days and pushes that list. getInstance must set the
 * service and store before refresh is called.
 */
package com.torsano.manager;

import com.dramezo.api.dto.PurchasableItem;
import com.dramezo.api.service.InventoryService;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.common.ApiRequests;
import com.torsano.model.RegionInappItemInfo;
import com.torsano.util.database.RegionInappItemRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StoreItemsRepository {

    private InventoryService inventoryService;
    private RegionInappItemRepository purchaseStore;
    /**
     * Holds the latest item list; it starts empty, so subscribers wait for the first load.
     */
    private io.reactivex.subjects.BehaviorSubject<List<RegionInappItemInfo>> itemsSubject = io.reactivex.subjects.BehaviorSubject.create();

    private StoreItemsRepository() {
    }

    /**
     * Needs the service and store set by getInstance; both loads run asynchronously and their
     * errors are ignored.
     */
    public void refresh() {
        loadCachedItems();
        fetchRegionChoices();
    }

    private void init(InventoryService service, RegionInappItemRepository store) {
        this.inventoryService = service;
        this.purchaseStore = store;
    }

    private void fetchRegionChoices() {
        // Saves server items on an IO thread; an error is ignored and leaves the previous list in
        // place.
        ApiRequests.observableOnIo(() -> inventoryService.listPurchasableItemsByCategoryV2("REGION_CHOICE"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<List>) items -> saveItems(items), (Consumer<Throwable>) e -> {});
    }

    private void loadCachedItems() {
        // Reads all stored rows when subscribed; a null or empty list is filtered out so it never
        // replaces the subject's value, and the result is delivered on the main thread.
        Observable.defer((Callable) ((Callable<ObservableSource>) () -> Observable.just(this.purchaseStore.getAll())))
                .takeUntil(this.itemsSubject)
                .filter((Predicate<List>) items -> items != null && items.size() > 0)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AppSchedulers.mainScheduler())
                .subscribe(SubjectListConsumer.create(itemsSubject), (Consumer<Throwable>) e -> {});
    }

    private void saveItems(List<PurchasableItem> items) {
        // Clears every stored row before inserting, so the database mirrors the latest server
        // response.
        purchaseStore.deleteAll();
        List<RegionInappItemInfo> localStoreItems = new ArrayList<>();
        for (PurchasableItem item : items) {
            RegionInappItemInfo model = toModel(item);
            if (model != null) {
                store(model);
                localStoreItems.add(model);
            }
        }
        // Emitting, even an empty list, also cuts off a cached load still pending through
        // takeUntil.
        itemsSubject.onNext(localStoreItems);
    }

    private RegionInappItemInfo toModel(PurchasableItem item) {
        // An item without use days becomes null here, and saveItems leaves it out.
        return item.getUseDays() == null ? null : new RegionInappItemInfo(
                item.getItemId(),
                item.getUseDays(),
                item.getGemPrice(),
                item.getGemPerWeek()
        );
    }

    private void store(RegionInappItemInfo info) {
        purchaseStore.insert(info);
    }

    public static StoreItemsRepository getInstance(InventoryService inventoryService, RegionInappItemRepository purchaseStore) {
        // Each call runs init again, so the last caller's service and store replace earlier ones
        // on the shared instance.
        Holder.INSTANCE.init(inventoryService, purchaseStore);
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final StoreItemsRepository INSTANCE = new StoreItemsRepository();
    }
}
