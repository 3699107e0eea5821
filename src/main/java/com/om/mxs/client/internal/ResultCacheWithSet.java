package com.om.mxs.client.internal;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("serial")
class ResultCacheWithSet extends ResultCache
{
    private final Set<String> _set = new HashSet<String>();

    /**
     * @param objectId Must not be null
     * @throws NullPointerException if objectId is null
     */
	@Override
    public boolean add(String objectId) 
	{
        if (objectId == null)
        {
            throw new NullPointerException("Illegal argument. ObjectID cannot be null");
        }
        
        return _set.add(objectId);
    }
}
