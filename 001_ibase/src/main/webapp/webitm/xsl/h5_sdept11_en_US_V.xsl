<?xml version="1.0" encoding="UTF-8"?>
<!-- The list of object h5_sdept (form 1, page 1) as a table: department code and description. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/"><table><xsl:for-each select="//Detail1"><tr><td><xsl:value-of select="dept_code"/></td><td><xsl:value-of select="descr"/></td></tr></xsl:for-each></table></xsl:template>
</xsl:stylesheet>
