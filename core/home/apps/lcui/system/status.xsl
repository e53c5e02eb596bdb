<?xml version="1.0" encoding="UTF-8"?>
<!-- The page of a feature: the status of the request's response. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <html>
      <head><title>Status</title></head>
      <body>
        <p>Status: <xsl:value-of select="//status/@code"/></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
