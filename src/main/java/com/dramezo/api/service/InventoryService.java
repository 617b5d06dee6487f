package com.dramezo.api.service;

import com.dramezo.api.dto.EffectItemInfo;
import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.InventoryItemLookupResponse;
import com.dramezo.api.dto.PurchasableItem;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.exception.PrivilegedActionException;

import java.io.IOException;
import java.util.List;

/**
 * This service class handles all the functionality related to inventory.
 * 
 * 
 */
public interface InventoryService {

	/**
	 * Lists all the items in the inventory.
	 * 
	 * @return the inventory items
	 * @throws AuthenticationException
	 * @throws IOException the IO exception
	 */
	InventoryItem[] listInventoryItems() throws AuthenticationException, IOException;

	/**
	 * Returns a list of purchasable items.
	 * 
	 * @return the purchasable items
	 * @throws AuthenticationException
	 * @deprecated Use {@link #listPurchasableItemsV2()} instead.
	 */
	@Deprecated
	PurchasableItem[] listPurchasableItems() throws AuthenticationException;

	/**
	 * Purchases an item.
	 * 
	 * @param itemId the ID of the item
	 * @return the inventory items
	 * @throws AuthenticationException the authentication exception
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	InventoryItem[] purchaseItem(String itemId) throws IllegalArgumentException, AuthenticationException, PrivilegedActionException;

	/**
	 * Returns a list of inventory items of the given user.
	 * 
	 * @param coolUserId the user ID
	 * @return the inventory items
	 * @throws AuthenticationException the authentication exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws IOException the IO exception
	 */
	InventoryItem[] getInventoryItems(String coolUserId) throws IllegalArgumentException, AuthenticationException, IOException;

	/**
	 * Returns an inventory item of a given ID.
	 * 
	 * @param itemId the item ID
	 * @return the inventory item
	 * @throws AuthenticationException the authentication exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws IOException the IO exception
	 */
	InventoryItem getInventoryItem(String itemId) throws IllegalArgumentException, IllegalStateException, AuthenticationException, IOException;

	/**
	 * Returns a list of {@link InventoryItem} objects based on the specified category.
	 * 
	 * @param category the category
	 * @return the inventory items
	 * @throws AuthenticationException the authentication exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws IOException the IO exception
	 */
	InventoryItem[] getInventoryItemsByCategory(String category) throws IllegalArgumentException, AuthenticationException, IOException;

	/**
	 * Gets the inventory item based on the specified category.
	 * 
	 * @param category the category
	 * @return the inventory item associated with the category
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws AuthenticationException the authentication exception
	 * @throws IOException the IO exception
	 * @deprecated {@link #getInventoryItemByCategoryV2(String) } will be used
	 *             instead.
	 */
	@Deprecated
	InventoryItem getInventoryItemByCategory(String category) throws IllegalArgumentException, IllegalStateException, AuthenticationException, IOException;

	/**
	 * Gets the inventory item based on the specified category.
	 * 
	 * @param category the category
	 * @return the inventory item associated with the category
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws AuthenticationException the authentication exception
	 * @throws IOException the IO exception
	 */
	InventoryItemLookupResponse getInventoryItemByCategoryV2(String category) throws IllegalArgumentException, IllegalStateException,
			AuthenticationException, IOException;

	/**
	 * Gets the effect item by the specified item ID.
	 * 
	 * @param itemId the ID of the item
	 * @return the effect info
	 * @throws AuthenticationException the authentication exception
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	EffectItemInfo getEffectItemInfoByItemId(String itemId) throws AuthenticationException, IllegalArgumentException;
	
	/**
	 * Returns a list of purchasable items. 
	 * 
	 * @return the purchasable items
	 * @throws AuthenticationException
	 */
	List<PurchasableItem> listPurchasableItemsV2() throws AuthenticationException;
	
	/**
	 * Returns a list of purchasable items associated with the specified category.
	 * @param category the category
	 * @return the purchasable item
	 * @throws AuthenticationException
	 * @deprecated Use {@link #listPurchasableItemsByCategoryV2(String) } instead.
	 */
	@Deprecated
	List<PurchasableItem> listPurchasableItemsByCategory(String category) throws AuthenticationException;

	/**
	 * Returns a list of purchasable items associated with the specified category.
	 * @param category the category
	 * @return the purchasable items
	 * @throws AuthenticationException
	 */
	List<PurchasableItem> listPurchasableItemsByCategoryV2(String category) throws AuthenticationException;
}
