/*
 * Keeps one static bitmap cache, sized in kilobytes, shared by the static add and get methods. The
 * static cache is only created inside getDefaultLruCacheSize, so that method must run before
 * addBitmapToMemoryCache, getBitmapFromMemCache or eviclAll.
 */
package com.dornezo.mapv2;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruBitmapCache extends LruCache<String, Bitmap> 
{

	private static LruCache<String, Bitmap> memoryCache;
	
	public static int getDefaultLruCacheSize() 
	{
	    synchronized (LruBitmapCache.class) 
	    {
	        // Example: a 256 MB heap gives 262144 KB, so the cache holds up to 16384 KB of
	        // bitmaps. Each call replaces the previous static cache, and its entries are lost.
	        final int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
	
	        // Use part of the available memory for this memory cache.
	        final int cacheSize = maxMemory / 16 ;	
	        
	        memoryCache = new LruCache<String, Bitmap>(cacheSize) 
	        {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) 
                {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                	return bitmap.getByteCount() / 1024;
                }
            };	
            
            return cacheSize;
	    }
	}
	
	public static void eviclAll()
	{
		memoryCache.evictAll();
	}
	
    private LruBitmapCache() 
    {
        this(getDefaultLruCacheSize());
    }

    public LruBitmapCache(int sizeInKiloBytes) 
    {
        super(sizeInKiloBytes);       
    }
 
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap, boolean bForceUpdate) 
	{
	    // Without the force flag, an entry already stored under the key is kept. The lookup also
	    // marks that entry as recently used.
	    if (bForceUpdate || (LruBitmapCache.getBitmapFromMemCache(key) == null)) 
	    {
	    	memoryCache.put(key, bitmap);
	    }
	}
	
	public static Bitmap getBitmapFromMemCache(String key) 
	{
		return memoryCache.get(key);
	}
}
