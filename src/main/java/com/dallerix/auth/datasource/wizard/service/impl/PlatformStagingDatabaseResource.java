/*
 * Serves the staging database's connection metadata from a REST GET endpoint, as XML or JSON. The
 * resource only delegates to an IStagingDatabase, which it either looks up in the platform
 * registry or receives in its constructor.
 */
package com.dallerix.auth.datasource.wizard.service.impl;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.MediaType.APPLICATION_XML;

import com.dallerix.auth.datasource.IStagingDatabase;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.pentaho.database.model.IDatabaseConnection;
import org.pentaho.platform.engine.core.system.PentahoSystem;

@Path( "/data-access/api/stagingDatabase" )
public class PlatformStagingDatabaseResource {
  IStagingDatabase stagingDatabase;

  public PlatformStagingDatabaseResource() {
    // The no-argument constructor obtains the implementation from PentahoSystem's object registry.
    stagingDatabase = PentahoSystem.get( IStagingDatabase.class );
  }

  /**
   * Takes the staging database directly instead of using the registry lookup.
   */
  public PlatformStagingDatabaseResource( IStagingDatabase stagingDatabase ) {
    this.stagingDatabase = stagingDatabase;
  }

  @GET
  @Path( "/databaseMetadata" )
  @Produces( { APPLICATION_XML, APPLICATION_JSON } )
  public IDatabaseConnection getDatabaseMetadata() {
    return stagingDatabase.getDatabaseMetadata();
  }

}
